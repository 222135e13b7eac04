package com.meltevio.core.dao.ejb3;

import com.meltevio.core.infra.common.dao.GenericDao;
import com.meltevio.digitool.repository.sets.xmlbeans.Field;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.digitool.repository.sets.xmlbeans.OpType;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

/**
 * Base of the JPA DAOs of entity type T: reads and writes through the container's entity manager,
 * native searches over several tables filtered by a {@link FieldSet}, and the application id
 * sequence APP_ID_SEQ. Each method joins the caller's transaction or runs in one of its own.
 */
@Transactional
public abstract class GenericDepEjb3Dao<T, ID extends Serializable> implements GenericDao<T, ID> {

	/**
	 * Field keys are written into the SQL text, not bound. Only a bare or one-dot identifier
	 * passes, e.g. "HDpProducer.authorative_name".
	 */
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");

	@PersistenceContext
	protected EntityManager em;

	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	protected GenericDepEjb3Dao() {
		// Walks up to the first parameterized superclass. So BarDao extends FooDao extends
		// GenericDepEjb3Dao<Foo, Long> still gives T = Foo.
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	public EntityManager getEntityManager() {
		return em;
	}

	public T findById(ID id) {
		return em.find(entityClass, id);
	}

	public T findById(ID id, boolean forUpdate) {
		// PESSIMISTIC_WRITE holds a row lock until the surrounding transaction ends.
		return em.find(entityClass, id, forUpdate ? LockModeType.PESSIMISTIC_WRITE : LockModeType.NONE);
	}

	public T save(T entity) {
		// merge returns the managed copy, and the argument stays detached. Callers must go on with
		// the returned instance.
		return em.merge(entity);
	}

	public void save(List<T> entities) {
		for (T entity : entities) {
			// The managed copies are discarded here.
			em.merge(entity);
		}
	}

	/**
	 * Saves the entities and writes them all to the database in one flush.
	 */
	public void saveOneFlush(List<T> entities) {
		save(entities);
		// The flush sends the SQL now, so constraint errors surface here rather than at commit.
		em.flush();
	}

	public void remove(T entity) {
		// remove needs a managed instance, so a detached one is merged first.
		em.remove(em.contains(entity) ? entity : em.merge(entity));
	}

	/**
	 * The entities matching whereStmt, a JPQL condition on the alias searchScope (all entities when
	 * whereStmt is blank).
	 */
	public List<T> searchWithWhere(String whereStmt, String searchScope) {
		return em.createQuery("select " + searchScope + jpqlFromWhere(whereStmt, searchScope), entityClass).getResultList();
	}

	public int getNumberOfRecordsWithWhere(String whereStmt, String searchScope) {
		return ((Number) em.createQuery("select count(" + searchScope + ")" + jpqlFromWhere(whereStmt, searchScope)).getSingleResult()).intValue();
	}

	private String jpqlFromWhere(String whereStmt, String alias) {
		// Uses the entity name from the metamodel, which is what JPQL refers to.
		String from = " from " + em.getMetamodel().entity(entityClass).getName() + " " + alias;
		return whereStmt == null || whereStmt.trim().isEmpty() ? from : from + " where " + whereStmt;
	}

	/**
	 * Native search: the rows of the first table, mapped to the entity class named, over the join of
	 * the tables given (each "table" or "schema.table") that meet whereClause (without "where"; it
	 * may hold :name parameters, bound from parameters) and every field of the field set. Ordered by
	 * orderBy when given, then paged.
	 */
	protected List<?> getNativeSearchResult(String entityClassName, List<String> tables, FieldSet fieldSet, String whereClause,
			Integer startFrom, Integer maxResults, String orderBy, Map<String, ?> parameters) throws ClassNotFoundException {
		// A table is selected by its name without schema, e.g. "dps.HDpDeposit" is selected as
		// HDpDeposit.*.
		String sql = "select " + tableAlias(tables.get(0)) + ".*" + nativeFromWhere(tables, fieldSet, whereClause);
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql += " order by " + orderBy;
		}
		Query query = em.createNativeQuery(sql, Class.forName(entityClassName));
		// Binds field0, field1, … in the numbering nativeFromWhere used. Entries of parameters
		// must not use those names.
		bindFields(query, fieldSet);
		if (parameters != null) {
			for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
				query.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
		// Paging applies after the order by.
		if (startFrom != null) {
			query.setFirstResult(startFrom);
		}
		if (maxResults != null) {
			query.setMaxResults(maxResults);
		}
		return query.getResultList();
	}

	/**
	 * The number of rows {@link #getNativeSearchResult} finds, counted by the first table's idColumn.
	 */
	protected int getCountNativeSearchResult(String idColumn, List<String> tables, FieldSet fieldSet, String whereClause) {
		Query query = em.createNativeQuery("select count(" + tableAlias(tables.get(0)) + "." + idColumn + ")"
				+ nativeFromWhere(tables, fieldSet, whereClause));
		bindFields(query, fieldSet);
		return ((Number) query.getSingleResult()).intValue();
	}

	/**
	 * The from and where clauses. A field's key names a column, of the first table unless qualified;
	 * an EXACT field matches its value exactly, any other contains it, ignoring case. The fields are
	 * joined by AND, the only logical operator of a field set.
	 */
	private String nativeFromWhere(List<String> tables, FieldSet fieldSet, String whereClause) {
		// whereClause comes first, and each field is ANDed after it. The loop index names the
		// field's parameter.
		StringBuilder where = new StringBuilder(whereClause == null ? "" : whereClause.trim());
		Field[] fields = fieldSet == null ? new Field[0] : fieldSet.getFieldArray();
		for (int i = 0; i < fields.length; i++) {
			String key = fields[i].getKey();
			if (key == null || !COLUMN.matcher(key).matches()) {
				throw new IllegalArgumentException("Invalid search field: " + key);
			}
			String column = key.contains(".") ? key : tableAlias(tables.get(0)) + "." + key;
			where.append(where.length() > 0 ? " and " : "").append(OpType.EXACT.equals(fields[i].getOp())
					? column + " = :field" + i : "lower(" + column + ") like :field" + i);
		}
		// The tables are only listed with commas, so their join conditions must come in
		// whereClause.
		return " from " + String.join(", ", tables) + (where.length() > 0 ? " where " + where : "");
	}

	private void bindFields(Query query, FieldSet fieldSet) {
		Field[] fields = fieldSet == null ? new Field[0] : fieldSet.getFieldArray();
		for (int i = 0; i < fields.length; i++) {
			String value = fields[i].getStringValue();
			// "Smith" binds as "%smith%" against lower(column). A null value on a non-EXACT field
			// throws NullPointerException.
			query.setParameter("field" + i, OpType.EXACT.equals(fields[i].getOp()) ? value : "%" + value.toLowerCase() + "%");
		}
	}

	private static String tableAlias(String table) {
		// "schema.table" gives "table". A name without a dot is kept whole, since lastIndexOf
		// gives -1.
		return table.substring(table.lastIndexOf('.') + 1);
	}

	public long generateNextAppId() {
		// Each call uses up a sequence value, and a rollback does not return it.
		return ((Number) em.createNativeQuery("select app_id_seq.nextval from dual").getSingleResult()).longValue();
	}

	@SuppressWarnings("unchecked")
	public List<String> optimizeIndexes(String prefix) {
		// Matches names starting with prefix, ignoring case. A % or _ inside prefix also acts as a
		// wildcard.
		return em.createNativeQuery("select index_name from information_schema.indexes where lower(index_name) like :prefix")
				.setParameter("prefix", prefix.toLowerCase() + "%").getResultList();
	}

	/**
	 * Recomputes the statistics of the index's table, which is what the database keeps up to date
	 * for its indexes.
	 */
	public void optimizeIndex(String indexName, String prefix) {
		// getSingleResult throws when no index of that name matches the prefix, so nothing is
		// analyzed.
		String table = (String) em.createNativeQuery("select table_name from information_schema.indexes"
				+ " where index_name = :name and lower(index_name) like :prefix")
				.setParameter("name", indexName).setParameter("prefix", prefix.toLowerCase() + "%").getSingleResult();
		em.createNativeQuery("analyze table " + table).executeUpdate();
	}
}
