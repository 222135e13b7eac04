/**
 * Annotates the deposit API package with a ServiceContext named deposit.
 */
@ServiceContext(name = "deposit")
package com.meltevio.dps.deposit.api;

import com.meltevio.core.infra.common.annotations.ServiceContext;
