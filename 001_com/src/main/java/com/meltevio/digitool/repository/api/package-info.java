/**
 * Marks every interface in this package with the service context named repository.
 */
@ServiceContext(name = "repository")
package com.meltevio.digitool.repository.api;

import com.meltevio.core.infra.common.annotations.ServiceContext;
