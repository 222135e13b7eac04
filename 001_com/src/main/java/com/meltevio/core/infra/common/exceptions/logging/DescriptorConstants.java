/*
 * Holds the product's error descriptors as shared static constants. Code that reports an error
 * passes one of them, with the values of this occurrence, to InfraException, to ExLogger.error or
 * to Descriptor.getDetailedMessage. Each message is a MessageFormat pattern in which {n} takes the
 * n-th value after String.valueOf. A placeholder with no matching value stays in the text as
 * written, and values that no placeholder asks for are ignored. Within each prefix group the ids
 * are numbered from a round start. Declaration order is not id order, so an id cannot be read off
 * a constant's position.
 */
package com.meltevio.core.infra.common.exceptions.logging;

/**
 * The descriptors of the errors the product reports. Ids are grouped by prefix: GN general,
 * DP deposit, WS web-service parameters, IG ingest, LY login, FR framework users.
 */
public class DescriptorConstants {

	/**
	 * Example: ExLogger.error(GN_Exception, e), where e is an IOException whose message is "disk
	 * full", gives the text "An error occurred: java.io.IOException: disk full". Because e is the
	 * last Throwable among the values, it is also logged as the cause.
	 */
	public static final Descriptor GN_Exception = new Descriptor(101,
			"An error occurred: {0}");

	/**
	 * Each constant is one shared instance of a Descriptor that has setters. A setId or setMessage
	 * call on a constant therefore changes the id or text for every later user of that constant in
	 * the JVM.
	 */
	public static final Descriptor GN_UnexpectedError = new Descriptor(102,
			"An unexpected error occurred: {0}");

	/**
	 * The recipient is value 0 and the failure is value 1. MessageFormat matches values by index,
	 * not by their place in the sentence, so swapping the arguments swaps the printed parts.
	 */
	public static final Descriptor GN_FailedSendingEmail = new Descriptor(103,
			"Failed to send e-mail to {0}: {1}");

	/**
	 * The three placeholders line up with EventMD's name, module and subModule. An EventMD passed
	 * as value 0 prints as its name, because String.valueOf calls EventMD.toString.
	 */
	public static final Descriptor GN_UnableToFireEvent = new Descriptor(104,
			"Unable to fire the event {0} (module {1}, sub-module {2})");

	public static final Descriptor GN_UnableToInitEJBHome = new Descriptor(105,
			"Unable to get the service {0}: {1}");

	/**
	 * The DP ids run from 1001 to 1082 in declaration order with no gaps, and the DP declarations
	 * follow the order of the constant names.
	 */
	public static final Descriptor DP_AcquiringFailed = new Descriptor(1001,
			"Failed to acquire the files of deposit {0}: {1}");

	public static final Descriptor DP_CannotFindDepositorEmail = new Descriptor(1002,
			"Cannot find the e-mail address of depositor {0}");

	/**
	 * Value 0 is inserted as one string. A collection passed directly prints in its toString form,
	 * for example [title, creator], so a caller that wants other separators must join the names
	 * first.
	 */
	public static final Descriptor DP_CSVMissesMandatories = new Descriptor(1003,
			"The CSV file misses values of mandatory columns: {0}");

	public static final Descriptor DP_ChildAlreadyHasParent = new Descriptor(1004,
			"In {0}, the child IE {1} already has a parent");

	public static final Descriptor DP_ChildAppearMoreThanOnce = new Descriptor(1005,
			"In {0}, the child IE {1} appears more than once");

	public static final Descriptor DP_ChildNotFound = new Descriptor(1006,
			"In {0}, the child IE {1} was not found");

	public static final Descriptor DP_ChildRelationshipInStructuralDeposit = new Descriptor(1007,
			"The structural IE {0} has a child-to-parent relationship");

	public static final Descriptor DP_ChildSameAsParent = new Descriptor(1008,
			"The IE {0} is related to itself as a child");

	public static final Descriptor DP_ChildSameAsRoot = new Descriptor(1009,
			"In {0}, the child IE {1} is the root IE of the deposit");

	public static final Descriptor DP_ChildToParentGreaterThanOne = new Descriptor(1010,
			"The IE {0} has more than one child-to-parent relationship");

	public static final Descriptor DP_DepContentNotAttachedToActivity = new Descriptor(1011,
			"The deposit content {0} is not attached to a deposit activity");

	public static final Descriptor DP_DepContentOrderIsMissing = new Descriptor(1012,
			"The order of the deposit content is missing");

	public static final Descriptor DP_ErrorParsingDescriptiveCsv = new Descriptor(1013,
			"Error parsing the descriptive CSV file {0}");

	public static final Descriptor DP_ErrorUnzippingContentZip = new Descriptor(1014,
			"Error unzipping the content file {0}");

	/**
	 * The placeholders are out of sentence order: the error text is value 0, the deposit is value
	 * 1 and the file is value 2. Passing (msg, 7, "a.xml") reads "Conversion of the deposit
	 * content failed (deposit 7, file a.xml): msg".
	 */
	public static final Descriptor DP_FailedConvertion = new Descriptor(1015,
			"Conversion of the deposit content failed (deposit {1}, file {2}): {0}");

	public static final Descriptor DP_FailedLookUp = new Descriptor(1016,
			"Failed to look up {0}");

	public static final Descriptor DP_FailedToCreateWebService = new Descriptor(1017,
			"Failed to create the web service client {0}");

	public static final Descriptor DP_FailedToGetConverterClassName = new Descriptor(1018,
			"Failed to get the content structure converter class");

	public static final Descriptor DP_FailedToGetMaterialFlow = new Descriptor(1019,
			"Failed to get material flow {0}");

	public static final Descriptor DP_FailedToGetProducer = new Descriptor(1020,
			"Failed to get producer {0}");

	public static final Descriptor DP_FailedToGetProducerProfile = new Descriptor(1021,
			"Failed to get the profile of producer {0}");

	public static final Descriptor DP_FailedToGetSipRegistry = new Descriptor(1022,
			"Failed to get the SIP registry entry of SIP {0}");

	public static final Descriptor DP_FailedToGetUser = new Descriptor(1023,
			"Failed to get user {0}");

	public static final Descriptor DP_FailedToInsertDcXmlToSipDir = new Descriptor(1024,
			"Failed to write the DC XML of deposit {0} to the SIP directory: {1}");

	public static final Descriptor DP_FailedToInsertDnxXmlToSipDir = new Descriptor(1025,
			"Failed to write the DNX XML of deposit {0} to the SIP directory: {1}");

	public static final Descriptor DP_FailedToInsertParamXmlToSipDir = new Descriptor(1026,
			"Failed to write the parameters XML of deposit {0} to the SIP directory: {1}");

	public static final Descriptor DP_FailedToInsertProducerXmlToSipDir = new Descriptor(1027,
			"Failed to write the producer XML of deposit {0} to the SIP directory: {1}");

	/**
	 * This message has no placeholder. A Throwable passed as a value adds nothing to the text, but
	 * as the last Throwable it still becomes the cause in InfraException and in ExLogger.error.
	 */
	public static final Descriptor DP_FailedToParseDcXml = new Descriptor(1028,
			"Failed to parse the DC XML");

	public static final Descriptor DP_FailedToParseXParamDocument = new Descriptor(1029,
			"Failed to parse the parameters document of deposit {0}: {1}");

	public static final Descriptor DP_FailedToReadDcsFile = new Descriptor(1030,
			"Failed to read the dcs.xml file");

	public static final Descriptor DP_FailedValidatMasterRepresentaitonsUniqueness = new Descriptor(1031,
			"More than one Preservation Master or Modified Master representation in IE {0}");

	/**
	 * Takes three values in sentence order: the entity type, then the code, then the IE.
	 */
	public static final Descriptor DP_FailedValidateDerivativeCopyRepresentationsUniqueness = new Descriptor(1032,
			"More than one Derivative Copy representation with entity type {0} and code {1} in IE {2}");

	public static final Descriptor DP_FailedValidateIeHaveReps = new Descriptor(1033,
			"The IE {0} has no representations");

	public static final Descriptor DP_FailedValidateMets = new Descriptor(1034,
			"The METS file is not valid: {0}");

	public static final Descriptor DP_FailedValidatePreservationType = new Descriptor(1035,
			"These representations have an invalid preservation type: {0}");

	public static final Descriptor DP_FailedValidateRepsHaveFiles = new Descriptor(1036,
			"These representations have no files: {0}");

	public static final Descriptor DP_FailedXSLTransform = new Descriptor(1037,
			"Failed to transform the metadata with the XSL of content structure {0} ({1})");

	public static final Descriptor DP_FoundEmptyFilesInCSV = new Descriptor(1038,
			"The CSV file names files that are missing or empty: {0}");

	public static final Descriptor DP_FoundExtraFilesInCSV = new Descriptor(1039,
			"The CSV file names files that are not in the deposit: {0}");

	public static final Descriptor DP_FoundExtraFilesInZIP = new Descriptor(1040,
			"The ZIP file holds files that the CSV file does not name: {0}");

	/**
	 * Value 0 names the kind of file that is absent. For example, "ZIP" yields "A CSV deposit
	 * needs a CSV file and a ZIP file; no ZIP file was found".
	 */
	public static final Descriptor DP_FoundLessThan2FilesInCSVDeposit = new Descriptor(1041,
			"A CSV deposit needs a CSV file and a ZIP file; no {0} file was found");

	public static final Descriptor DP_FoundMoreThan2FilesInCSVDeposit = new Descriptor(1042,
			"A CSV deposit may hold only one CSV file and one ZIP file");

	/**
	 * The line break after the colon starts value 0 on its own line in the log or exception text.
	 * A multi-line list of problems therefore keeps its own layout.
	 */
	public static final Descriptor DP_FoundProblemsInCsvDeposit = new Descriptor(1043,
			"Problems were found in the CSV deposit:\n{0}");

	public static final Descriptor DP_InconsistentPreservationLevels = new Descriptor(1044,
			"The files have inconsistent preservation levels");

	public static final Descriptor DP_InconsistentUsageTypes = new Descriptor(1045,
			"The files have inconsistent usage types");

	public static final Descriptor DP_InvalidCSVObjectIdentifierType = new Descriptor(1046,
			"Row {0} of the CSV file has an invalid object identifier type {1}");

	public static final Descriptor DP_InvalidDepositActivityId = new Descriptor(1047,
			"Invalid deposit activity id: {0}");

	public static final Descriptor DP_InvalidDepositContentId = new Descriptor(1048,
			"Invalid deposit content id: {0}");

	public static final Descriptor DP_InvalidDirStructure = new Descriptor(1049,
			"The deposit directory does not have the expected structure");

	public static final Descriptor DP_InvalidMaterialFlowId = new Descriptor(1050,
			"Invalid material flow id: {0}");

	public static final Descriptor DP_InvalidProducerId = new Descriptor(1051,
			"Invalid producer id: {0}");

	public static final Descriptor DP_InvalidRelationshipStructure = new Descriptor(1052,
			"Invalid relationship structure in {0}: {1}");

	public static final Descriptor DP_InvalidRelationshipValues = new Descriptor(1053,
			"Invalid relationship value in {0}: {1} = {2}");

	public static final Descriptor DP_InvalidStructuralCSVColumns = new Descriptor(1054,
			"The structural CSV file misses the column {0}");

	public static final Descriptor DP_InvalidSubDirectoryName = new Descriptor(1055,
			"Invalid sub-directory name");

	public static final Descriptor DP_InvalidUserOrInstitution = new Descriptor(1056,
			"Invalid user {0} or institution {1}");

	public static final Descriptor DP_LookUPFailed = new Descriptor(1057,
			"Failed to look up {0}");

	/**
	 * Values are turned into strings with String.valueOf before formatting, so 1048576 prints as
	 * 1048576 and not as the grouped 1,048,576 that MessageFormat gives a raw number. With 500,
	 * 1200 and 1500 the text ends "uploaded 500 KB, in use 1200 KB, allowed 1500 KB".
	 */
	public static final Descriptor DP_MaxActiveActivitiesExceeded = new Descriptor(1058,
			"The disk space of active deposits is exceeded: uploaded {0} KB, in use {1} KB, allowed {2} KB");

	public static final Descriptor DP_MaxFileSize = new Descriptor(1059,
			"These files exceed the maximum file size: {0}");

	public static final Descriptor DP_MaxNumberOfFilesExceeded = new Descriptor(1060,
			"The deposit holds more than the maximum of {0} files");

	public static final Descriptor DP_MessageHandlingFailed = new Descriptor(1061,
			"Failed to handle the SIP message {0}");

	public static final Descriptor DP_MinNumberOfFilesNotExceeded = new Descriptor(1062,
			"The deposit holds fewer than the minimum of {0} files");

	public static final Descriptor DP_MissingFileInDataFolder = new Descriptor(1063,
			"The file {0} named in {1} is missing from the data folder");

	public static final Descriptor DP_MissingPreservationMaster = new Descriptor(1064,
			"The IE {0} has no Preservation Master representation");

	public static final Descriptor DP_MultiAR = new Descriptor(1065,
			"More than one access rights policy was given");

	public static final Descriptor DP_MultiRP = new Descriptor(1066,
			"More than one retention policy was given");

	public static final Descriptor DP_NoAR = new Descriptor(1067,
			"No access rights policy was given");

	public static final Descriptor DP_NoStreamSourceFieldsFound = new Descriptor(1068,
			"No stream source fields were found in the DC records");

	public static final Descriptor DP_NoValidMetsAcquired = new Descriptor(1069,
			"No valid METS file was acquired for deposit {0}");

	public static final Descriptor DP_NonAutoMaterialFlow = new Descriptor(1070,
			"The material flow {0} is not an automatic material flow");

	public static final Descriptor DP_ParentBeforeChild = new Descriptor(1071,
			"Row {0} of the CSV file: the {1} {2} is not defined before its children");

	public static final Descriptor DP_ParentIELocked = new Descriptor(1072,
			"The parent IE {0} is locked by {1}");

	public static final Descriptor DP_ParentIENotFound = new Descriptor(1073,
			"In {0}, the parent IE {1} was not found");

	public static final Descriptor DP_ParentIENotStructural = new Descriptor(1074,
			"In {0}, the parent IE {1} is not a structural IE");

	public static final Descriptor DP_ParentRelationshipInContentDeposit = new Descriptor(1075,
			"The content IE {0} has a parent-to-child relationship");

	public static final Descriptor DP_ProducerNotExist = new Descriptor(1076,
			"Producer {0} does not exist");

	public static final Descriptor DP_RevisionNumberCorrupted = new Descriptor(1077,
			"The revision number is corrupted");

	public static final Descriptor DP_SameSequenceForChilds = new Descriptor(1078,
			"The children {0} and {1} of {2} have the same sequence number");

	/**
	 * Takes four values, the most of any descriptor here. With only three values, the text keeps a
	 * literal "{3}" at its end.
	 */
	public static final Descriptor DP_SeveralMatchingForDC = new Descriptor(1079,
			"In {0}, several IEs match {1} {2}: {3}");

	public static final Descriptor DP_SipIdDoesNotExist = new Descriptor(1080,
			"SIP {0} does not exist");

	public static final Descriptor DP_WrongFileExt = new Descriptor(1081,
			"These files have an extension that is not allowed: {0}");

	public static final Descriptor DP_moreThanOneCSXML = new Descriptor(1082,
			"The deposit holds more than one content structure XML file");

	/**
	 * Declared ahead of the IG, LY and WS groups although its id, 5001, is the highest. Those
	 * groups start at 3001, 4001 and 2001.
	 */
	public static final Descriptor FR_UserNotExist = new Descriptor(5001,
			"User {0} does not exist");

	public static final Descriptor IG_AcquireParamMissing = new Descriptor(3001,
			"The acquire parameter{0} is missing");

	public static final Descriptor LY_CantGetUserInfoFromPds = new Descriptor(4001,
			"Cannot get the user information from PDS for handle {0}");

	/**
	 * Value 0 is the parameter that must not be the later date and value 1 is the one it is
	 * compared with. For example, "fromDate" and "toDate" give "fromDate must not be later than
	 * toDate".
	 */
	public static final Descriptor WS_InvalidDates = new Descriptor(2001,
			"{0} must not be later than {1}");

	/**
	 * Without placeholders the text never changes. When values are given, getDetailedMessage still
	 * runs MessageFormat, which ignores values that no placeholder asks for.
	 */
	public static final Descriptor WS_InvalidNumberRecords = new Descriptor(2002,
			"Invalid number of records");

	public static final Descriptor WS_InvalidRangeRecords = new Descriptor(2003,
			"Invalid range of records");

	public static final Descriptor WS_InvalidTypeBoolean = new Descriptor(2004,
			"{0} can contain only values of the type Boolean");

	/**
	 * Value 1 is printed exactly as given, because values are not parsed as patterns. For example,
	 * "start" and "yyyy-MM-dd" give "start can contain only values of the type Date (required
	 * format: yyyy-MM-dd)".
	 */
	public static final Descriptor WS_InvalidTypeDate = new Descriptor(2005,
			"{0} can contain only values of the type Date (required format: {1})");

	public static final Descriptor WS_InvalidTypeInteger = new Descriptor(2006,
			"{0} can contain only values of the type Integer");

	public static final Descriptor WS_InvalidTypeLong = new Descriptor(2007,
			"{0} can contain only values of the type Long");

	/**
	 * A literal apostrophe in a message here must be written as two whenever values are passed.
	 * MessageFormat reads a single quote as the start of quoted text, which drops it and leaves
	 * the placeholders that follow unfilled.
	 */
	public static final Descriptor WS_InvalidTypeStatus = new Descriptor(2008,
			"Invalid deposit activity status");
}
