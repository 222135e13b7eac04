// Stand-in for the repository server's SearchServices.
package com.meltevio.stubs.repository;

import com.meltevio.core.infra.svc.api.utils.DublinCoreDefinition;
import com.meltevio.core.repository.ifc.SearchServices;
import com.meltevio.digitool.repository.api.xmlbeans.XQueriesDocument;
import com.meltevio.repository.persistence.digitalentity.HDeMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.XPath;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stands in for the repository server's SearchServices. An object's record is the hdemetadata row
 * whose MID is the object's PID (a Dublin Core record); the objects searched are the hdecontrol
 * rows of the query's object type. An object matches when every x_query, an XPath expression as
 * XQueryUtil writes it, is true of its record. Matches are in PID order: the stand-in keeps no
 * other sort order, so sortField and sortOrder are not used.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("SearchServices/local")
public class SearchServicesStub implements SearchServices {

	@PersistenceContext
	private EntityManager em;

	@SuppressWarnings("unchecked")
	public List<String> getPidsList(XQueriesDocument queries, int from, int to, String sortField, String sortOrder) throws Exception {
		XQueriesDocument.XQueries xQueries = queries.getXQueries();
		List<HDeMetadata> records = em.createNativeQuery("select m.* from hdemetadata m join hdecontrol c on c.pid = m.mid"
				+ " where c.objecttype = ?1 order by m.mid", HDeMetadata.class).setParameter(1, xQueries.getObjectType().toString()).getResultList();
		Map<String, String> namespaces = new HashMap<String, String>();
		for (Namespace namespace : DublinCoreDefinition.getNameSpaceMap().values()) {
			namespaces.put(namespace.getPrefix(), namespace.getURI());
		}
		List<String> pids = new ArrayList<String>();
		for (HDeMetadata record : records) {
			Document document = DocumentHelper.parseText(record.getValue());
			boolean matches = true;
			for (String query : xQueries.getXQueryArray()) {
				XPath xpath = document.createXPath(query);
				xpath.setNamespaceURIs(namespaces);
				matches = matches && xpath.booleanValueOf(document);
			}
			if (matches) {
				pids.add(record.getMid());
			}
		}
		return pids.subList(Math.min(from, pids.size()), Math.min(to, pids.size()));
	}
}
