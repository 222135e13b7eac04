-- queue workers of the deposit server (times in milliseconds); SIP messages one at a time, in order
MERGE INTO QueueWorkersConfiguration (id, queue_name, waiting_time_out, core_pool_size, maximum_pool_size, keep_alive_time) KEY(id) VALUES
	(1, 'DEPOSIT_WORK_QUEUE', 1000, 1, 4, 60000),
	(2, 'SIP_MESSAGE_WORK_QUEUE', 1000, 1, 1, 60000);
-- staging stand-in: the SIP loader's workers (one SIP at a time) and the default SIP processing configuration (priority 4, notify)
MERGE INTO QueueWorkersConfiguration (id, queue_name, waiting_time_out, core_pool_size, maximum_pool_size, keep_alive_time) KEY(id) VALUES
	(3, 'SIP_LOADING_WORK_QUEUE', 1000, 1, 1, 60000);
MERGE INTO HsProcConfig (id, material_flow_id, material_type, producer_id, priority, send_notification) KEY(id) VALUES
	(1, NULL, NULL, NULL, 4, TRUE);
-- infrastructure services: general parameters, code tables, texts (code table ResourceBundle), e-mail style sheets
MERGE INTO HFrGeneralParameter (module, parameter_name, parameter_value) KEY(module, parameter_name) VALUES
	('deposit', 'deposit_ws_max_response', '100'),
	('deposit', 'deposit_login_url', 'http://localhost:8080/deposit/'),
	('deposit', 'validate_with_rosetta_mets', 'false'),
	('deposit', 'address_contact', 'deposit@localhost'),
	('deposit', 'address_to', 'deposit@localhost'),
	('repository', 'system_date_format', 'dd/MM/yyyy');
MERGE INTO HCodeTables (id, table_name, institution, language, enabled, code, description) KEY(id) VALUES
	(1, 'DepositAutoRejectReason', NULL, 'en', TRUE, 'PROCESSING_FAILED', 'The deposit could not be processed'),
	(2, 'RejectFileAutoReason', NULL, 'en', TRUE, 'FILE_REJECTED', 'Files of the deposit were rejected'),
	(3, 'PreservationType', NULL, 'en', TRUE, 'PRESERVATION_MASTER', 'Preservation Master'),
	(4, 'PreservationType', NULL, 'en', TRUE, 'MODIFIED_MASTER', 'Modified Master'),
	(5, 'PreservationType', NULL, 'en', TRUE, 'DERIVATIVE_COPY', 'Derivative Copy'),
	(6, 'ResourceBundle', NULL, 'en', TRUE, 'form.validator.mandatory', 'The field {0} is mandatory'),
	(7, 'ResourceBundle', NULL, 'en', TRUE, 'ui.human_stage.sip_aborted', 'SIP was aborted'),
	(8, 'ResourceBundle', NULL, 'en', TRUE, 'd.notification.email.subject', 'Deposit status notification'),
	(9, 'ResourceBundle', NULL, 'en', TRUE, 'log.OldDeposits.folder', 'Deleted the folder of an old deposit: {0}'),
	(10, 'ResourceBundle', NULL, 'en', TRUE, 'dps.sdk.ie_parser.generated_struct_map_div2_label', 'Table of Contents');
MERGE INTO HFrFileTable (id, file_key, owner, file_content) KEY(id) VALUES
	(1, 'com.meltevio.dps.repository.email.emailToDepositorSubmission', NULL,
'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html><body>
<p>Dear <xsl:value-of select="//General-Info/userFullName"/>,</p>
<p>Deposit <xsl:value-of select="//General-Info/depositActivityId"/> (<xsl:value-of select="//HDpDepositActivity/title"/>) is <xsl:value-of select="//General-Info/status"/> since <xsl:value-of select="//General-Info/date"/>&#160;<xsl:value-of select="//General-Info/time"/>.</p>
<xsl:if test="string(//General-Info/actionReason)"><p>Reason: <xsl:value-of select="//General-Info/actionReason"/></p></xsl:if>
<xsl:if test="//HDpDepositContent"><p>Files:</p><ul><xsl:for-each select="//HDpDepositContent"><li><xsl:value-of select="fileName"/></li></xsl:for-each></ul></xsl:if>
<xsl:if test="string(//General-Info/emailMessage)"><p><xsl:value-of select="//General-Info/emailMessage"/></p></xsl:if>
<xsl:if test="string(//General-Info/depositLoginUrl)"><p><a href="{//General-Info/depositLoginUrl}">Your deposits</a></p></xsl:if>
<p>Contact: <xsl:value-of select="//General-Info/addressContact"/></p>
</body></html>
</xsl:template>
</xsl:stylesheet>'),
	(2, 'com.meltevio.dps.repository.email.emailToDepositorBody', NULL,
'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<p>Deposit <xsl:value-of select="//General-Info/depositActivityId"/> (<xsl:value-of select="//HDpDepositActivity/title"/>) is <xsl:value-of select="//General-Info/status"/> since <xsl:value-of select="//General-Info/date"/>&#160;<xsl:value-of select="//General-Info/time"/>.</p>
<xsl:if test="string(//General-Info/actionReason)"><p>Reason: <xsl:value-of select="//General-Info/actionReason"/></p></xsl:if>
<xsl:if test="//HDpDepositContent[status]"><p>Files:</p><ul><xsl:for-each select="//HDpDepositContent[status]"><li><xsl:value-of select="fileName"/>: <xsl:value-of select="status"/>&#160;<xsl:value-of select="reason"/></li></xsl:for-each></ul></xsl:if>
<xsl:if test="string(//General-Info/emailMessage)"><p><xsl:value-of select="//General-Info/emailMessage"/></p></xsl:if>
</xsl:template>
</xsl:stylesheet>'),
	(3, 'com.meltevio.dps.repository.email.emailToDepositor', NULL,
'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:param name="emailToDepositBody"/>
<xsl:template match="/">
<html><body>
<p>Dear <xsl:value-of select="//General-Info/userFullName"/>,</p>
<xsl:value-of select="$emailToDepositBody" disable-output-escaping="yes"/>
<xsl:if test="string(//General-Info/depositLoginUrl)"><p><a href="{//General-Info/depositLoginUrl}">Your deposits</a></p></xsl:if>
<p>Contact: <xsl:value-of select="//General-Info/addressContact"/></p>
</body></html>
</xsl:template>
</xsl:stylesheet>');
-- deposit decomposition rule: archives with the file extension zip are extracted by the decomposer plug-in ZIP
MERGE INTO HFrRuleParam (id, rule_id, rule_type, direction, param_key, param_value) KEY(id) VALUES
	(1, 1, 'DEPOSIT_DECOMPOSITION_RULES', 'IN', 'FileExt', 'zip'),
	(2, 1, 'DEPOSIT_DECOMPOSITION_RULES', 'OUT', 'DecomposerPlugin', 'ZIP');
