// Stand-in for the repository server's SipProcConfManager.
package com.meltevio.stubs.repository;

import com.meltevio.digitool.repository.ifc.SipProcConfManager;

import org.springframework.stereotype.Service;

/**
 * Stands in for the repository server's SipProcConfManager, which the deposit server looks up but
 * does not call. The staging stand-in answers for the processing configurations.
 */
@Service("SipProcConfManager/local")
public class SipProcConfManagerStub implements SipProcConfManager {
}
