-- The database of the deposit server: H2 in Oracle mode, applied by the JDBC URL
-- (INIT=RUNSCRIPT FROM 'classpath:db/schema.sql') on every connection, so each statement is
-- written IF NOT EXISTS. The deposit, shared (SHR) and repository (REP) tables all live in the
-- default schema PUBLIC, which DBSchemaUtil and the property dbconnection.shr.username name.

-- ids of the entities; deposit activity ids (GenericDepEjb3Dao.generateNextAppId)
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS app_id_seq START WITH 1 INCREMENT BY 1;

-- deposit
CREATE TABLE IF NOT EXISTS HDPDEPOSITACTIVITY (
	deposit_activity_id BIGINT PRIMARY KEY,
	producer_id BIGINT,
	producer_agent_id BIGINT,
	material_flow_id BIGINT,
	flow_params VARCHAR(255),
	status VARCHAR(255),
	status_date TIMESTAMP,
	creation_date TIMESTAMP,
	update_date TIMESTAMP,
	submit_date TIMESTAMP,
	title VARCHAR(4000),
	user_name VARCHAR(255),
	access_rights_accepted BOOLEAN,
	disk_usage_MB DOUBLE PRECISION,
	material_type VARCHAR(255),
	sip_id BIGINT,
	access_rights_id VARCHAR(1024),
	retention_policies_id VARCHAR(1024),
	descriptive_record CLOB,
	deposit_set_id VARCHAR(255),
	server_id VARCHAR(255),
	user_dir VARCHAR(255),
	sip_reason VARCHAR(2048),
	dnx_record CLOB,
	index_xml CLOB,
	count_errored INTEGER DEFAULT 0 NOT NULL,
	ignore_csv_error BOOLEAN DEFAULT FALSE NOT NULL
);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_PRODAGENT ON HDPDEPOSITACTIVITY (producer_agent_id);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_MATFLOW ON HDPDEPOSITACTIVITY (material_flow_id);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_MATTYPE ON HDPDEPOSITACTIVITY (material_type);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_SIP_ID ON HDPDEPOSITACTIVITY (sip_id);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_PRODUCER ON HDPDEPOSITACTIVITY (producer_id);
CREATE INDEX IF NOT EXISTS HDPDEPOSITACTIVITY_MFLOW_PROD ON HDPDEPOSITACTIVITY (deposit_activity_id, material_flow_id, producer_agent_id, producer_id);

CREATE TABLE IF NOT EXISTS HDpDepositContent (
	deposit_content_id BIGINT PRIMARY KEY,
	deposit_activity_id BIGINT,
	user_file_note VARCHAR(4000),
	reason_note VARCHAR(255),
	label VARCHAR(500),
	file_name VARCHAR(255),
	upload_date TIMESTAMP,
	file_date TIMESTAMP,
	checksum VARCHAR(255),
	checksum_type VARCHAR(255),
	source_path VARCHAR(255),
	type VARCHAR(255),
	logical_type VARCHAR(255),
	size_mb DOUBLE PRECISION,
	source_type VARCHAR(255),
	file_order BIGINT,
	normalizedSourcePath VARCHAR(255),
	normalizedFileName VARCHAR(255),
	pid VARCHAR(255),
	reason VARCHAR(255),
	status VARCHAR(255)
);
CREATE INDEX IF NOT EXISTS HDPDEPOSITCONTENT_TYPE ON HDpDepositContent (type);
CREATE INDEX IF NOT EXISTS HDPDEPOSITCONTENT_DEPACTIVITY ON HDpDepositContent (deposit_activity_id);

-- back office (the shared schema)
CREATE TABLE IF NOT EXISTS HDpProducer (
	id BIGINT PRIMARY KEY,
	authorative_name VARCHAR(255),
	producer_type VARCHAR(255),
	producer_group VARCHAR(255),
	owner VARCHAR(255),
	producer_profile_id BIGINT,
	user_id BIGINT
);

CREATE TABLE IF NOT EXISTS HDpProducerProfile (
	id BIGINT PRIMARY KEY,
	active_deposits_quota VARCHAR(255),
	default_sampling_rate VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HDpProfileMaterialFlow (
	producer_profile_id BIGINT NOT NULL,
	material_flow_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS HDpMaterialFlow (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255),
	material_type VARCHAR(255),
	status VARCHAR(255),
	template VARCHAR(255),
	md_form_id BIGINT,
	access_right_keys VARCHAR(1024),
	retention_policy_keys VARCHAR(1024),
	content_structure_id BIGINT,
	submission_format_id BIGINT,
	decompose BOOLEAN DEFAULT FALSE NOT NULL,
	sampling_rate VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HDpContentStructure (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255),
	owner VARCHAR(255),
	content_structure_type VARCHAR(255),
	cs_parameters CLOB
);

CREATE TABLE IF NOT EXISTS HDpContentStructureParameter (
	id BIGINT PRIMARY KEY,
	content_structure_id BIGINT,
	param_name VARCHAR(255),
	param_value VARCHAR(4000)
);

-- one row per submission format; definition_type names the HDpSubmissionFormat subclass
CREATE TABLE IF NOT EXISTS HDpSubmissionFormat (
	id BIGINT PRIMARY KEY,
	definition_type VARCHAR(255) NOT NULL,
	sub_directory VARCHAR(1024),
	handling_method VARCHAR(255),
	nfs_share_name VARCHAR(1024),
	ftp_server_name VARCHAR(255),
	ftp_server_port VARCHAR(255),
	ftp_server_user_name VARCHAR(255),
	ftp_server_password VARCHAR(255),
	max_num_of_files VARCHAR(255),
	min_num_of_files VARCHAR(255),
	max_file_size VARCHAR(255),
	size_type VARCHAR(255),
	file_extensions VARCHAR(1024),
	authentication_method VARCHAR(255),
	ftp_server_public_key_path VARCHAR(1024),
	endpoint VARCHAR(1024),
	access_key_id VARCHAR(255),
	secret_key VARCHAR(255),
	bucket_name VARCHAR(255),
	region VARCHAR(255),
	prefix VARCHAR(1024),
	max_waiting_time VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS CSVTemplateField (
	id BIGINT PRIMARY KEY
);

-- infrastructure
CREATE TABLE IF NOT EXISTS HDpForm (
	id BIGINT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS HDpFormField (
	id BIGINT PRIMARY KEY,
	form_id BIGINT,
	default_value VARCHAR(4000),
	md_target_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HFrUser (
	id BIGINT PRIMARY KEY,
	user_name VARCHAR(255),
	first_name VARCHAR(255),
	middle_name VARCHAR(255),
	last_name VARCHAR(255),
	email_address VARCHAR(255),
	address1 VARCHAR(255),
	address2 VARCHAR(255),
	address3 VARCHAR(255),
	address4 VARCHAR(255),
	address5 VARCHAR(255),
	default_language VARCHAR(255),
	job_title VARCHAR(255),
	telephone1 VARCHAR(255),
	telephone2 VARCHAR(255),
	web_site_url VARCHAR(255),
	zip VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HFrEvent (
	id BIGINT PRIMARY KEY,
	user_name VARCHAR(255),
	event_duration INTEGER,
	event_severity VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HCodeTables (
	id BIGINT PRIMARY KEY,
	table_name VARCHAR(255),
	institution VARCHAR(255),
	language VARCHAR(255),
	enabled BOOLEAN DEFAULT TRUE NOT NULL,
	code VARCHAR(255),
	description VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS HFrInstitution (
	id BIGINT PRIMARY KEY,
	code VARCHAR(255),
	path VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS QueueWorkersConfiguration (
	id BIGINT PRIMARY KEY,
	queue_name VARCHAR(255),
	waiting_time_out BIGINT DEFAULT 0 NOT NULL,
	core_pool_size INTEGER DEFAULT 0 NOT NULL,
	maximum_pool_size INTEGER DEFAULT 0 NOT NULL,
	keep_alive_time BIGINT DEFAULT 0 NOT NULL
);

CREATE TABLE IF NOT EXISTS HFrRuleParam (
	id BIGINT PRIMARY KEY,
	param_key VARCHAR(255),
	param_value VARCHAR(4000)
);

-- repository
CREATE TABLE IF NOT EXISTS hdecontrol (
	id BIGINT PRIMARY KEY,
	pid VARCHAR(255),
	label VARCHAR(4000),
	objecttype VARCHAR(255),
	ingestid VARCHAR(255),
	owner VARCHAR(255),
	ie_classification_type VARCHAR(255),
	preservation_type VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS hdemetadata (
	id BIGINT PRIMARY KEY,
	mid VARCHAR(255),
	md_id INTEGER DEFAULT 0 NOT NULL,
	md_value CLOB,
	create_date TIMESTAMP,
	creator VARCHAR(255),
	modification_date TIMESTAMP,
	modified_by VARCHAR(255),
	description VARCHAR(4000),
	external_system VARCHAR(255),
	external_system_id VARCHAR(255),
	application VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS HDeOperationalStream (
	id BIGINT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS HsEmailData (
	id BIGINT PRIMARY KEY,
	sip_id BIGINT,
	email_xml_content CLOB,
	cc_address VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS HsProcConfig (
	id BIGINT PRIMARY KEY,
	priority INTEGER DEFAULT 0 NOT NULL,
	send_notification BOOLEAN DEFAULT FALSE NOT NULL
);

-- a SIP in the repository; handling_agent (the user handling it) and stage (where it is in the
-- repository's workflow) are read by the deposit DAO's SQL
CREATE TABLE IF NOT EXISTS sip_registry (
	sip_id BIGINT PRIMARY KEY,
	status VARCHAR(255),
	handling_agent VARCHAR(255),
	stage VARCHAR(255),
	content_structure VARCHAR(255),
	producer_agent VARCHAR(255),
	metadata CLOB,
	title VARCHAR(4000),
	external_id VARCHAR(255),
	external_system VARCHAR(255),
	sip_dir_path VARCHAR(1024),
	batch_id VARCHAR(255),
	material_flow_id BIGINT,
	material_type VARCHAR(255),
	producer VARCHAR(255),
	access_rights_id VARCHAR(1024),
	deposit_id BIGINT,
	status_date TIMESTAMP,
	submit_date TIMESTAMP
);

-- One row per SIP of a deposit activity: the module the SIP is in, its status there, its stage
-- and the institution owning the deposit's producer. A deposit in process or in error has its SIP
-- in the repository (REP), an approved one in the permanent repository (PER); both show the SIP's
-- status and stage from sip_registry. Any other deposit (DEP) shows its own status.
CREATE VIEW IF NOT EXISTS SIP_STATUS_VIEW AS
SELECT a.sip_id AS sip_id,
	CASE WHEN a.status IN ('INPROCESS', 'ERROR', 'APPROVED') THEN COALESCE(r.status, a.status) ELSE a.status END AS status,
	CASE WHEN a.status = 'APPROVED' THEN 'PER' WHEN a.status IN ('INPROCESS', 'ERROR') THEN 'REP' ELSE 'DEP' END AS module,
	COALESCE(r.stage, 'Deposit') AS stage,
	p.owner AS owner
FROM HDPDEPOSITACTIVITY a
LEFT JOIN sip_registry r ON r.sip_id = a.sip_id
LEFT JOIN HDpProducer p ON p.id = a.producer_id
WHERE a.sip_id IS NOT NULL;

-- index requests (JMSDao), producer agents (the users depositing for a producer), CSV templates
CREATE TABLE IF NOT EXISTS index_request (
	id BIGINT PRIMARY KEY,
	pid VARCHAR(255) NOT NULL,
	operation VARCHAR(255) NOT NULL
);
CREATE INDEX IF NOT EXISTS INDEX_REQUEST_PID ON index_request (pid);
CREATE TABLE IF NOT EXISTS HDpProducerAgent (
	producer_id BIGINT NOT NULL,
	user_id BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS CSVTemplate (
	id BIGINT PRIMARY KEY
);
ALTER TABLE CSVTemplateField ADD COLUMN IF NOT EXISTS csv_template_id BIGINT;

-- CSV template fields: the column each maps and where its values go
ALTER TABLE CSVTemplateField ADD COLUMN IF NOT EXISTS object_type VARCHAR(255);
ALTER TABLE CSVTemplateField ADD COLUMN IF NOT EXISTS csv_label VARCHAR(255);
ALTER TABLE CSVTemplateField ADD COLUMN IF NOT EXISTS md_target_name VARCHAR(255);
-- staging and repository stand-ins: SIP ids, processing configuration matching, structural links, locks
CREATE SEQUENCE IF NOT EXISTS sip_id_seq START WITH 1 INCREMENT BY 1;
ALTER TABLE HsProcConfig ADD COLUMN IF NOT EXISTS material_flow_id BIGINT;
ALTER TABLE HsProcConfig ADD COLUMN IF NOT EXISTS material_type VARCHAR(255);
ALTER TABLE HsProcConfig ADD COLUMN IF NOT EXISTS producer_id BIGINT;
CREATE TABLE IF NOT EXISTS hderelationship (
	id BIGINT PRIMARY KEY,
	parent_pid VARCHAR(255),
	child_sequence INTEGER DEFAULT 0 NOT NULL,
	child_id BIGINT
);
CREATE TABLE IF NOT EXISTS HFrLockedEntity (
	id BIGINT PRIMARY KEY,
	pid VARCHAR(255) UNIQUE,
	locking_agent_id VARCHAR(255)
);

-- infrastructure services: general parameters, files kept in the database (e-mail style sheets),
-- rules (input and output parameters grouped by rule), local sign-in (SHA-256 hex of the password,
-- comma-separated privileges), institutions' UI customization
CREATE TABLE IF NOT EXISTS HFrGeneralParameter (
	module VARCHAR(255) NOT NULL,
	parameter_name VARCHAR(255) NOT NULL,
	parameter_value VARCHAR(4000),
	PRIMARY KEY (module, parameter_name)
);
CREATE TABLE IF NOT EXISTS HFrFileTable (
	id BIGINT PRIMARY KEY,
	file_key VARCHAR(255) NOT NULL,
	owner VARCHAR(255),
	file_content CLOB
);
ALTER TABLE HFrRuleParam ADD COLUMN IF NOT EXISTS rule_id BIGINT;
ALTER TABLE HFrRuleParam ADD COLUMN IF NOT EXISTS rule_type VARCHAR(255);
ALTER TABLE HFrRuleParam ADD COLUMN IF NOT EXISTS direction VARCHAR(3);
ALTER TABLE HFrUser ADD COLUMN IF NOT EXISTS password_hash VARCHAR(64);
ALTER TABLE HFrUser ADD COLUMN IF NOT EXISTS privileges VARCHAR(1024);
ALTER TABLE HFrInstitution ADD COLUMN IF NOT EXISTS ui_customization_id VARCHAR(255);
