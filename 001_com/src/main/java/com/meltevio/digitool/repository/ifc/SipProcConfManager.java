package com.meltevio.digitool.repository.ifc;

/**
 * Manages the repository's SIP processing configurations. The deposit server looks it up but
 * calls none of its operations, so it declares none.
 */
public interface SipProcConfManager {
}
