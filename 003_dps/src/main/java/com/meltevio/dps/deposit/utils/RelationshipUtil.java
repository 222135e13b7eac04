/*
 * Validates the parent-child relationships that deposited IEs declare in their DNX records, and
 * builds the hierarchy they form. For a folder of METS files, parseFilesAndBuildTree parses each
 * file and follows its HAS_PART links, either to other files in the same folder or to PIDs already
 * in the permanent repository. It nests the parsed nodes by sequence and refuses cycles, children
 * with two parents and repeated sequences. For a single IE, validateStructuralIE and
 * validateContentIE check which relationship shapes are allowed and resolve dc:identifier
 * references to PIDs through a repository search. Through handleInternalParent they check and lock
 * an existing parent before writing resolved PIDs back into the IE's DNX. Services come from the
 * service locator, and the repository and relationship services are cached in fields on first use.
 */
package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.cache.SessionUtils;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.entityLock.LockManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.tools.WhereClauser;
import com.meltevio.core.infra.svc.api.tools.WhereClauser.LogicalOperator;
import com.meltevio.core.infra.svc.api.tools.WhereClauser.XType;
import com.meltevio.core.repository.ifc.RelationshipManager;
import com.meltevio.core.repository.ifc.SearchServices;
import com.meltevio.core.repository.tools.CreateXQueryUtil;
import com.meltevio.core.repository.tools.CreateXQueryUtil.ListType;
import com.meltevio.core.sdk.consts.Enum.IEClassificationType;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.XmlUtils;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper.IERelationship;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.repository.api.xmlbeans.ObjectType;
import com.meltevio.digitool.repository.api.xmlbeans.XPopulateElements;
import com.meltevio.digitool.repository.api.xmlbeans.XQueriesDocument;
import com.meltevio.digitool.repository.ifc.RepositoryServices;
import com.meltevio.dps.repository.utils.XQueryUtil;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelationshipUtil {

	private static ExLogger log = ExLogger.getExLogger(RelationshipUtil.class);
	/**
	 * Attribute text that parseDCIdentifier looks for inside an identifier type and turns into a
	 * dot separator.
	 */
	private static final String XSI_TYPE = " xsi:type=\"";

	/**
	 * Filled on first use by getRelationshipManager and kept for the life of the instance, so read
	 * it only through that getter.
	 */
	private RelationshipManager relationshipManager;
	/**
	 * Filled on first use by getRepositoryServices, in the same way as relationshipManager.
	 */
	private RepositoryServices repositoryServices;
	
	/**
	 * Returns every file path that was parsed, including children reached through HAS_PART links,
	 * in the order each was marked. The tree itself is built in the local roots map.
	 */
	public List<String> parseFilesAndBuildTree(File root, FileFilter xmlFilter) throws Exception {

		Map<String, TreeNode> roots = new HashMap<String, TreeNode>();
		String currentRoot = null;
		List<String> parsedMets = new ArrayList<String>();

		File[] ieFile = root.listFiles(xmlFilter);
		for (int i = 0; i < ieFile.length; i++) {
			String filePath = ieFile[i].getPath();
			// A file already reached as a child of an earlier file is skipped here, so each file
			// is parsed once.
			if (!parsedMets.contains(filePath)) {
				// Set once per top-level file and passed down unchanged, so any descendant that
				// names this file as a child is refused.
				currentRoot = filePath;
				TreeNode node = parseMetsForChildren(root.getPath(), filePath, roots, currentRoot, parsedMets);
				// If a later file names this one as a child, the node is taken out of roots and
				// hung under that file, so roots ends up holding only the tops of trees.
				roots.put(filePath, node);
				parsedMets.add(filePath);
			}
		}
		return parsedMets;
	}

	/**
	 * Parses one METS file into a node and recurses into its METS_FILE children. It shares roots,
	 * parsedMets and currentRoot with every other call of the same top-level pass.
	 */
	private TreeNode parseMetsForChildren(String root, String filePath, Map<String, TreeNode> roots, String currentRoot, List<String> parsedMets) throws Exception {

		TreeNode node = new TreeNode(filePath, 0);

		String fileStr = FileUtil.getContents(new File(filePath), "UTF-8");
		IEParser ie = IEParserFactory.parse(XmlUtils.stripNonValidXMLCharacters(fileStr));
		node.isStructural = isStructural(ie);
		DnxDocument dnx = ie.getIeDnx();
		DnxDocumentHelper documentHelper = new DnxDocumentHelper(dnx);
		// Only HAS_PART links of a structural IE are followed. A content IE, an IE without
		// relationships and any IS_PART_OF entry all leave the node a leaf here.
		if (dnx == null || documentHelper == null || documentHelper.getIERelationships().isEmpty() || !node.isStructural) {
			return node;
		}

		// Find a sequence not yet in use, for children given without a sequence
		// Also check that no sequence or child appears more than once
		int sequence = validateDNXRecordsAndCheckSequence(filePath, documentHelper);
		boolean updateDnx = false;

		List<IERelationship> relationships = documentHelper.getIERelationships();
		for (IERelationship relationship : relationships) {

			TreeNode child = null;
			if ("HAS_PART".equals(relationship.getRelationshipSubType())) {
				if ("METS_FILE".equals(relationship.getRelatedObjectIdentifierType())) {

					// get the complete path of te child from the same directory where the parent is
					File childFile = new File(FileUtil.appendPath(root, relationship.getRelatedObjectIdentifierValue()));
					// A value such as ../x.xml that resolves outside the deposit folder is
					// rejected. throwDepositException always throws, so the lines below never see
					// such a file.
					if (!isWithinFolder(root, childFile)) {
						throwDepositException(filePath, "relatedObjectIdentifierValue", relationship.getRelatedObjectIdentifierValue());
					}
					// Paths are compared ignoring case. Together, the self, root and
					// already-parsed checks refuse cycles: if A names B and B names A, the second
					// link hits the root check.
					if (childFile.getPath().equalsIgnoreCase(filePath)) {
						throw new DepositProcessingException(DescriptorConstants.DP_ChildSameAsParent, new File(filePath).getName());

					} else if (currentRoot.equalsIgnoreCase(childFile.getPath())) {
						throw new DepositProcessingException(DescriptorConstants.DP_ChildSameAsRoot, new File(filePath).getName(), relationship.getRelatedObjectIdentifierValue());

					} else if (parsedMets.contains(childFile.getPath()) && !roots.containsKey(childFile.getPath())) {
						throw new DepositProcessingException(DescriptorConstants.DP_ChildAlreadyHasParent, new File(filePath).getName(), relationship.getRelatedObjectIdentifierValue());
					}

					// A file parsed earlier as its own top-level tree is adopted whole rather than
					// parsed again. A parsed file that is absent from roots already sits under
					// another parent and was refused above.
					if (roots.containsKey(childFile.getPath())) {
						child = roots.get(childFile.getPath());
						roots.remove(childFile.getPath());
					} else {
						// call the recursive for finding the children of the child; it is marked
						// parsed first, so a descendant naming it again is refused as having a parent
						parsedMets.add(childFile.getPath());
						child = parseMetsForChildren(root, childFile.getPath(), roots, currentRoot, parsedMets);
					}

				} else if ("PID".equals(relationship.getRelatedObjectIdentifierType())) {

					String childPid = relationship.getRelatedObjectIdentifierValue();
					// A PID child must already be in the permanent repository and must have no
					// parent there.
					if (!getRepositoryServices().isIeInPermanent(childPid)) {
						throw new DepositProcessingException(DescriptorConstants.DP_ChildNotFound, new File(filePath).getName(), childPid);
					} else if (getRelationshipManager().hasParent(childPid)) {
						throw new DepositProcessingException(DescriptorConstants.DP_ChildAlreadyHasParent, new File(filePath).getName(), childPid);
					}

					// The relationship object itself receives the next free number, so the
					// placement below uses it.
					if (relationship.getRelatedObjectSequence() == null) {
						relationship.setRelatedObjectSequence(String.valueOf(sequence++));
					}
					child = new TreeNode(childPid, Integer.parseInt(relationship.getRelatedObjectSequence()));
				}

				// Example: with sequences 2 and 5 given and two links without one, the next free
				// sequence is 6, so the unsequenced children land at keys 6 and 7 in file order.
				// The map key is the child's position.
				if (relationship.getRelatedObjectSequence() != null) {
					// put child at the supplied sequence
					node.children.put(Integer.parseInt(relationship.getRelatedObjectSequence()), child);
				} else {
					// put child at the predefined sequence
					node.children.put(sequence++, child);
				}
			}
		}

		return node;
	}

	/**
	 * Returns one more than the highest sequence given, or 1 if none is given. Sequences 3 and 1,
	 * for example, give 4. The duplicate checks cover only relationships that carry a sequence.
	 */
	private int validateDNXRecordsAndCheckSequence(String filePath, DnxDocumentHelper documentHelper) throws DepositProcessingException {

		int sequence = 1;
		Map<Integer, String> sequenceToChild = new HashMap<Integer, String>();
		Map<String, Integer> childToSequence = new HashMap<String, Integer>();

		for (IERelationship relationship : documentHelper.getIERelationships()) {

			// Must run before the sequence is parsed, because it rejects missing fields and any
			// sequence that is not a positive integer.
			validateDNXRelationhipRecord(filePath, relationship);

			if (relationship.getRelatedObjectSequence() != null) {
				Integer seq = Integer.parseInt(relationship.getRelatedObjectSequence());
				if (seq != null) {
					if (sequenceToChild.get(seq) != null) {
						throw new DepositProcessingException(DescriptorConstants.DP_SameSequenceForChilds, relationship.getRelatedObjectIdentifierValue(), sequenceToChild.get(seq), new File(filePath).getName());
					} else {
						sequenceToChild.put(seq, relationship.getRelatedObjectIdentifierValue());
						if (sequence <= seq) {
							sequence = seq + 1;
						}
					}
				}
				// Children are keyed by identifier value alone, so the same value under two
				// different identifier types still counts as a repeat.
				if (childToSequence.get(relationship.getRelatedObjectIdentifierValue()) != null) {
					throw new DepositProcessingException(DescriptorConstants.DP_ChildAppearMoreThanOnce, new File(filePath).getName(), relationship.getRelatedObjectIdentifierValue());
				} else {
					childToSequence.put(relationship.getRelatedObjectIdentifierValue(), seq);
				}
			}
		}
		return sequence;
	}

	/**
	 * Checks an IE deposited as structural. It refuses IS_PART_OF links to a METS file in the same
	 * deposit and more than one IS_PART_OF link, and checks an existing parent through
	 * handleInternalParent. Each HAS_PART child given by dc:identifier must resolve to exactly one
	 * PID that has no parent. The DNX is set back on ie only when at least one child was resolved.
	 */
	public void validateStructuralIE(IEParser ie, String metsFilePath, Long depositId, String owner) throws Exception {

		DnxDocument dnx = ie.getIeDnx();
		DnxDocumentHelper documentHelper = new DnxDocumentHelper(dnx);
		// A missing DNX means there is nothing to check.
		if (documentHelper.getDocument() == null) {
			return;
		}

		boolean updateDnx = false;
		List<IERelationship> relationships = documentHelper.getIERelationships();
		// Counts the loop position so that a resolved relationship goes back at the same place in
		// relationships, which keeps the child order.
		int index = 0;
		for (IERelationship relationship : documentHelper.getIERelationships()) {
			if ("IS_PART_OF".equals(relationship.getRelationshipSubType())) {
				if ("METS_FILE".equals(relationship.getRelatedObjectIdentifierType())) {
					log.error( "IE " + metsFilePath + "has a child to parent relationship to parent IE " + relationship.getRelatedObjectIdentifierValue() + "in the SIP", new String[0]);
					throw new DepositProcessingException(DescriptorConstants.DP_ChildRelationshipInStructuralDeposit, metsFilePath);
				}

				// Counted over the whole list whenever an IS_PART_OF entry is met, so a second
				// parent link fails before handleInternalParent locks any parent.
				List<IERelationship> relationshipsParent = documentHelper.getIERelationships().stream().filter(r->"IS_PART_OF".equals(r.getRelationshipSubType())).collect(Collectors.toList());
				if (relationshipsParent.size() > 1) {
					throw new DepositProcessingException(DescriptorConstants.DP_ChildToParentGreaterThanOne, metsFilePath);
				}

				handleInternalParent(ie, metsFilePath, depositId, owner, documentHelper, relationship);

			} else {
				// HAS_PART links given by PID are not checked in this method.
				if ("HAS_PART".equals(relationship.getRelationshipSubType()) && relationship.getRelatedObjectIdentifierType().startsWith("dc:identifier")) {

					String key = parseDCIdentifier(relationship.getRelatedObjectIdentifierType());
					List<String> results = searchPidByDCIdentifier(relationship, key);

					if (results == null || results.isEmpty()) {
						// No Match//
						throw new DepositProcessingException(DescriptorConstants.DP_ChildNotFound, metsFilePath,
								relationship.getRelatedObjectIdentifierType() + ":" + relationship.getRelatedObjectIdentifierValue());
					}

					else if (results.size() > 1) {
						// Several matches
						throw new DepositProcessingException(DescriptorConstants.DP_SeveralMatchingForDC, metsFilePath, relationship.getRelatedObjectIdentifierType(),
								relationship.getRelatedObjectIdentifierValue(), String.join(",", results));
					}

					else {
						String childPid = (results.get(0));
						// The message shows the DC type and value rather than the matched PID.
						if (getRelationshipManager().hasParent(childPid)) {
							throw new DepositProcessingException(DescriptorConstants.DP_ChildAlreadyHasParent, metsFilePath,
									relationship.getRelatedObjectIdentifierType() + ":" + relationship.getRelatedObjectIdentifierValue());
						}

						updateDnx = true;
						// Replace the DC with PID in the DNX//
						relationships.remove(index);
						relationship.setRelatedObjectIdentifierType("PID");
						relationship.setRelatedObjectIdentifierValue(childPid);
						relationships.add(index, relationship);
					}
				}
			}
			index++;
		}

		// Writing back only on change leaves the DNX of ie untouched when nothing was resolved.
		if (updateDnx) {
			documentHelper.setIERelationships(relationships);
			ie.setIeDnx(documentHelper.getDocument());
		}
	}

	/**
	 * A content IE may carry only a single link to a parent. No relationship means nothing to do.
	 * More than one relationship, or a HAS_PART link, fails. The single remaining link goes to
	 * handleInternalParent.
	 */
	public void validateContentIE(IEParser ie, String metsFilePath, Long depositId, String owner) throws Exception {

		DnxDocument dnx = ie.getIeDnx();
		DnxDocumentHelper documentHelper = new DnxDocumentHelper(dnx);
		if (documentHelper.getDocument() == null || documentHelper.getIERelationships() == null || documentHelper.getIERelationships().isEmpty()) {
			return;
		} else if (documentHelper.getIERelationships().size() > 1) {
			throw new DepositProcessingException(DescriptorConstants.DP_ChildToParentGreaterThanOne, metsFilePath);
		}

		IERelationship relationship = documentHelper.getIERelationships().get(0);
		if ("HAS_PART".equals(relationship.getRelationshipSubType())) {
			log.error("Content IE " + metsFilePath + "has a parent to child relationship", new String[0]);
			throw new DepositProcessingException(DescriptorConstants.DP_ParentRelationshipInContentDeposit, metsFilePath);
		}

		handleInternalParent(ie, metsFilePath, depositId, owner, documentHelper, relationship);
	}

	/**
	 * Resolves the parent PID from a PID or dc:identifier IS_PART_OF link, checks it with
	 * validateInternalParent and then locks it for the deposit. Validation runs before the lock,
	 * and the DNX is rewritten only after the lock succeeds. For type dc:identifier and value abc,
	 * dcIdentifiers becomes " (dc:identifier : abc)" and is appended to the PID in error messages;
	 * for PID links it stays empty.
	 */
	private void handleInternalParent(IEParser ie, String metsFilePath, Long depositId, String owner, DnxDocumentHelper documentHelper, IERelationship relationship)
			throws DepositProcessingException, Exception, IEParserException {

		String parentPid = null;
		String dcIdentifiers = "";
		boolean updateDnx = false;
		if ("IS_PART_OF".equals(relationship.getRelationshipSubType())) {

			if ("METS_FILE".equals(relationship.getRelatedObjectIdentifierType())) {
				throw new DepositProcessingException(DescriptorConstants.DP_ChildRelationshipInStructuralDeposit, metsFilePath);
			}

			else if ("PID".equals(relationship.getRelatedObjectIdentifierType())) {
				parentPid = relationship.getRelatedObjectIdentifierValue();
				validatePidInPermanent(metsFilePath, parentPid);
			}

			else if (relationship.getRelatedObjectIdentifierType().startsWith("dc:identifier")) {

				String key = parseDCIdentifier(relationship.getRelatedObjectIdentifierType());
				dcIdentifiers = " (" + relationship.getRelatedObjectIdentifierType() + " : " + relationship.getRelatedObjectIdentifierValue() + ")";
				List<String> results = searchPidByDCIdentifier(relationship, key);

				if (results == null || results.isEmpty()) {
					// No Match//
					throw new DepositProcessingException(DescriptorConstants.DP_ParentIENotFound, metsFilePath,
							relationship.getRelatedObjectIdentifierType() + " : " + relationship.getRelatedObjectIdentifierValue());
				}

				else if (results.size() > 1) {
					// Several matches
					throw new DepositProcessingException(DescriptorConstants.DP_SeveralMatchingForDC, metsFilePath, relationship.getRelatedObjectIdentifierType(),
							relationship.getRelatedObjectIdentifierValue(), String.join(",", results));
				}

				else {
					parentPid = results.get(0);
					updateDnx = true;
				}
			}
		}

		HDeControl parentControl = validateInternalParent(metsFilePath, parentPid, relationship.getRelatedObjectSequence(), owner, dcIdentifiers);

		// The lock holder is named "Deposit " plus the deposit id. If the parent is already held,
		// the agent holding it is reported.
		if (!getLockManager().lockEntity(parentControl, "Deposit " + depositId)) {
			throw new DepositProcessingException(DescriptorConstants.DP_ParentIELocked, parentPid, getRepositoryServices().getLockedEntity(parentPid).getLockingAgentId());
		}

		if (updateDnx) {
			// Replace the DC with PID in the DNX//
			String parentPidFinal = parentPid;
			documentHelper.getIERelationships().stream().filter(r->"IS_PART_OF".equals(r.getRelationshipSubType())).forEach(r->{		
				relationship.setRelatedObjectIdentifierType("PID");
				relationship.setRelatedObjectIdentifierValue(parentPidFinal);});			
			ie.setIeDnx(documentHelper.getDocument());
		}
	}

	/**
	 * Searches IEs whose field given by key equals the related value, returning at most 100000
	 * PIDs; a failing search throws.
	 */
	private List<String> searchPidByDCIdentifier(IERelationship relationship, String key) throws Exception {

		// Looked up on every call instead of being cached like the repository and relationship
		// services.
		SearchServices searchServices = ServiceLocator.getInstance().lookUp(SearchServices.class);
		Map<ListType, List<WhereClauser>> lists = new HashMap<ListType, List<WhereClauser>>();
		List<WhereClauser> whereClausers = new ArrayList<WhereClauser>();
		// This clause only opens an AND group at indentation 1, and the equality test on key is
		// nested under it at indentation 2.
		WhereClauser whereClauser1 = new WhereClauser();
		whereClauser1.setLogicalOperator(LogicalOperator.AND);
		whereClausers.add(whereClauser1);
		whereClauser1.setIndentation(1);
		WhereClauser whereClauser2 = XQueryUtil.getNewWhereClauser(key, 0, XType.EQUAL, relationship.getRelatedObjectIdentifierValue(), null, SessionUtils.getSessionLanguage(), "CRS00");
		whereClauser2.setIndentation(2);
		whereClausers.add(whereClauser2);
		lists.put(CreateXQueryUtil.ListType.IE, whereClausers);
		XQueriesDocument advancedXQuery = XQueryUtil.createAdvancedQuery(ObjectType.INTELLECTUAL_ENTITY, lists, XPopulateElements.ALL, 1);
		List<String> results = new ArrayList<String>();
		try {
			// Callers treat exactly one PID as a match, none as not found and several as
			// ambiguous.
			results = searchServices.getPidsList(advancedXQuery, 0, 100000, null, null);
		} catch (Exception e1) {throw e1;}
		return results;
	}

	/**
	 * Canonical paths resolve ".." and links, and Path.startsWith compares whole name elements. So
	 * /dep/../x.xml fails for folder /dep, and a folder /dep2 does not count as lying inside /dep.
	 */
	private static boolean isWithinFolder(String folder, File file) throws IOException {
		return file.getCanonicalFile().toPath().startsWith(new File(folder).getCanonicalFile().toPath());
	}

	/**
	 * Builds the search field name from a DC identifier type. Example: dc:identifier
	 * xsi:type="a:b" becomes dc:identifier.a:b" after the attribute replace, then
	 * dc:identifier.a:b once the quote is dropped, and finally IE.dc.identifier.a.b. A plain
	 * dc:identifier gives IE.dc.identifier.
	 */
	private String parseDCIdentifier(String relatedObjectIdentifierType) {

		String fieldName = relatedObjectIdentifierType;
		if (fieldName.contains(XSI_TYPE)) {
			fieldName = fieldName.replace(XSI_TYPE, ".");
			fieldName = fieldName.replace("\"", "");
		}
		fieldName = "IE." + fieldName.replace(":", ".");
		return fieldName;
	}

	/**
	 * Looked up once and cached in the field, and later calls reuse it.
	 */
	private RepositoryServices getRepositoryServices() {
		if (repositoryServices == null) {
			repositoryServices = ServiceLocator.getInstance().lookUp(RepositoryServices.class);
		}
		return repositoryServices;
	}

	private RelationshipManager getRelationshipManager() {
		if (relationshipManager == null) {
			relationshipManager = ServiceLocator.getInstance().lookUp(RelationshipManager.class);
		}
		return relationshipManager;
	}

	/**
	 * Used by handleInternalParent for PID parent links. A missing parent is reported together
	 * with the file path.
	 */
	public void validatePidInPermanent(String metsFilePath, String parentPid) throws DepositProcessingException {
		if (!getRepositoryServices().isIeInPermanent(parentPid)) {
			throw new DepositProcessingException(DescriptorConstants.DP_ParentIENotFound, metsFilePath, parentPid);
		}
	}

	/**
	 * Checks three things in turn: that the parent's owner starts with owner, that the parent is
	 * structural, and that the requested sequence is free under it. An owner mismatch reuses
	 * DP_ParentIENotFound, so a parent from another owner is reported as not found. A parent owned
	 * by AB.1 passes for owner AB.
	 */
	public HDeControl validateInternalParent(String metsFilePath, String parentPid, String sequence, String owner, String dcIdentifiers) throws Exception {
		HDeControl parentControl = getRepositoryServices().getControlByPid(parentPid);

		if (!parentControl.getOwner().startsWith(owner)) { /// Same Owner/////
			throw new DepositProcessingException(DescriptorConstants.DP_ParentIENotFound, metsFilePath, parentPid + dcIdentifiers);
		}

		if (!IEClassificationType.STRUCTURAL.equals(parentControl.getIEClassificationType())) {
			throw new DepositProcessingException(DescriptorConstants.DP_ParentIENotStructural, metsFilePath, parentPid + dcIdentifiers);
		}

		// Without a sequence no slot is checked. With one, any child already at that slot of the
		// parent is reported by its PID.
		if (sequence != null) {
			int seq = Integer.parseInt(sequence);
			if (getRelationshipManager().getChild(parentPid, seq) != null) {
				throw new DepositProcessingException(DescriptorConstants.DP_SameSequenceForChilds, parentPid + dcIdentifiers, getRelationshipManager().getChild(parentPid, seq).getControl().getPid(), metsFilePath);
			}
		}
		return parentControl;
	}

	/**
	 * Looked up anew on every call, with nothing cached.
	 */
	public LockManager getLockManager() {
		return ServiceLocator.getInstance().lookUp(LockManager.class);
	}

	/**
	 * Requires all four fields to be present. The type must be STRUCTURAL, the subtype must be a
	 * known one, and the identifier type must be known or start with dc:identifier.
	 */
	public void validateDNXRelationhipRecord(String filePath, IERelationship relationship) throws DepositProcessingException {
		if (relationship.getRelationshipType() == null ||
			relationship.getRelationshipSubType() == null || 
			relationship.getRelatedObjectIdentifierType() == null ||
			relationship.getRelatedObjectIdentifierValue() == null) {
			throw new DepositProcessingException(DescriptorConstants.DP_InvalidRelationshipStructure, filePath, "Missing tag");
		}
		if (!IEClassificationType.STRUCTURAL.toString().equals(relationship.getRelationshipType())) {
			throwDepositException(filePath, "relationshipType", relationship.getRelationshipType());
		}
		if (!RelationshipManager.RELATIONSHIP_SUB_TYPE.contains(relationship.getRelationshipSubType())) {
			throwDepositException(filePath, "relationshipSubType", relationship.getRelationshipSubType());
		}
		if (!RelationshipManager.RELATIONSHIP_IDENTIFIER_TYPE.contains(relationship.getRelatedObjectIdentifierType()) && !relationship.getRelatedObjectIdentifierType().startsWith("dc:identifier")) {
			throwDepositException(filePath, "relatedObjectIdentifierType", relationship.getRelatedObjectIdentifierType());
		}
		// The thrown Exception and a NumberFormatException from parseInt both land in the catch,
		// so "0", "-3" and "x" are all reported as an invalid relatedObjectSequence. A missing
		// sequence is allowed.
		try {
			if ((relationship.getRelatedObjectSequence() != null) && (Integer.parseInt(relationship.getRelatedObjectSequence()) <= 0)) {
				throw new Exception();
			} 
		} catch (Exception e) {
			throwDepositException(filePath, "relatedObjectSequence", relationship.getRelatedObjectSequence());
		}
	}

	/**
	 * Always throws. Because it is declared void, callers' code after the call still compiles but
	 * never runs.
	 */
	public void throwDepositException(String filePath, String field, String value) throws DepositProcessingException {
		throw new DepositProcessingException(DescriptorConstants.DP_InvalidRelationshipValues, filePath, field, value);
	}

	/**
	 * Validate that a child can be connected
	 */
	public boolean isChildValid(String pid) {		
		// Applies the same two conditions that the PID branch of parseMetsForChildren enforces,
		// but returns them as a boolean instead of throwing.
		if (getRepositoryServices().isIeInPermanent(pid) && !getRelationshipManager().hasParent(pid)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if the IE is structural, i.e. it has no representations
	 */
	public boolean isStructural(IEParser ie) {
		try {
			// Any exception while reading the representation PIDs counts as not structural, so
			// parseMetsForChildren then treats the IE as a leaf.
			return ie.getRepPidList().isEmpty();
		} catch (Exception e) {
			return false;
		}
	}


}
