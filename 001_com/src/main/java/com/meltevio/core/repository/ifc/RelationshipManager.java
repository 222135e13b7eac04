package com.meltevio.core.repository.ifc;

import com.meltevio.repository.persistence.digitalentity.HDeRelationship;

import java.util.Collection;
import java.util.List;

/**
 * The structural links between the repository's IEs: a structural IE HAS_PART children, each of
 * which IS_PART_OF it at a sequence.
 */
public interface RelationshipManager {

	/** The kinds of link a relationship record may name. */
	Collection<String> RELATIONSHIP_SUB_TYPE = List.of("HAS_PART", "IS_PART_OF");

	/** How a relationship record may name the related object (besides dc:identifier). */
	Collection<String> RELATIONSHIP_IDENTIFIER_TYPE = List.of("METS_FILE", "PID");

	boolean hasParent(String pid);

	/**
	 * The link to the parent's child at the sequence, or null when there is none.
	 */
	HDeRelationship getChild(String parentPid, int sequence);
}
