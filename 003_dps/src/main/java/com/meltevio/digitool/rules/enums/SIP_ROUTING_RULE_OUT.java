package com.meltevio.digitool.rules.enums;

/**
 * The output parameters of the SIP routing rules; the deposit server reads none of them.
 */
public enum SIP_ROUTING_RULE_OUT {
}
