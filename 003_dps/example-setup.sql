-- Example set-up of the deposit server's database (the back office's screens are not part of this
-- tree): institution I6, its user I6depositor (password "secret") who deposits as the agent of the
-- producer "I6 Example Producer", and the producer's active automated material flow 600001: files
-- from the NFS folder 003_dps/data/nfs/<sub-directory>/content/streams, content structure "set of
-- files", metadata form with default values. Run it with the server stopped (README).

-- the institution (code I6) and the user: password_hash = lower-case hex SHA-256 of the password
MERGE INTO HFrInstitution (id, code, path) KEY(id) VALUES (600001, 'I6', 'I6');
MERGE INTO HFrUser (id, user_name, first_name, last_name, email_address, default_language, password_hash, privileges) KEY(id) VALUES
	(600001, 'I6depositor', 'Ida', 'Depositor', 'depositor@localhost', 'en',
	'2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b', 'DEPOSIT_WEB_SERVICE');

-- the material flow: NFS submission format (files copied from <nfs_share_name>/<sub-directory>),
-- content structure (converter parameters as x_params: one IE holding all files), metadata form
-- with its default values ("dc:..." or "dnx.<section>.<key>"), the access rights policy of the IEs
MERGE INTO HDpSubmissionFormat (id, definition_type, nfs_share_name, sub_directory, handling_method) KEY(id) VALUES
	(600001, 'HDpSubmissionFormatDpsNFS', '003_dps/data/nfs', NULL, 'copy');
MERGE INTO HDpContentStructure (id, name, owner, content_structure_type, cs_parameters) KEY(id) VALUES
	(600001, 'I6 set of files', 'I6', 'SetOfFilesCSConverter', '<f:x_params xmlns:f="http://www.zenlatro.com/xsd/digitool/forms">'
	|| '<x_param><x_param_key>create_complex</x_param_key><x_param_value>true</x_param_value></x_param></f:x_params>');
MERGE INTO HDpForm (id) KEY(id) VALUES (600001);
MERGE INTO HDpFormField (id, form_id, md_target_name, default_value) KEY(id) VALUES
	(600001, 600001, 'dc:title', 'I6 example deposit'),
	(600002, 600001, 'dc:creator', 'Ida Depositor'),
	(600003, 600001, 'dnx.generalIECharacteristics.submissionReason', 'Example');
MERGE INTO HDpMaterialFlow (id, name, material_type, status, template, md_form_id, content_structure_id, submission_format_id, access_right_keys) KEY(id) VALUES
	(600001, 'I6 example flow', 'BOOK', 'ACTIVE', 'AUTOMATED', 600001, 600001, 600001, '1');

-- the producer (owned by institution I6) with its profile, which holds the material flow, and its agent
MERGE INTO HDpProducerProfile (id, active_deposits_quota) KEY(id) VALUES (600001, '0');
MERGE INTO HDpProfileMaterialFlow (producer_profile_id, material_flow_id) KEY(producer_profile_id, material_flow_id) VALUES (600001, 600001);
MERGE INTO HDpProducer (id, authorative_name, producer_type, owner, producer_profile_id, user_id) KEY(id) VALUES
	(600001, 'I6 Example Producer', 'INDIVIDUAL', 'I6', 600001, 600001);
MERGE INTO HDpProducerAgent (producer_id, user_id) KEY(producer_id, user_id) VALUES (600001, 600001);
