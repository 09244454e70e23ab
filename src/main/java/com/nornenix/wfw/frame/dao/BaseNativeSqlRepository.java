/*
 * Wraps a JPA EntityManager to persist entities and to run native SQL or JPQL whose parameters
 * come from a Map. Methods without a suffix bind map entries by name, while methods ending in "1"
 * bind them by position, numbering entries 1, 2, 3 in the map's iteration order, so that order
 * must match the placeholders (a LinkedHashMap keeps insertion order). The paging methods first
 * run a count query with the same map, then run the page query with a first row and a row limit.
 * Rows are shaped into maps or beans by Hibernate result transformers and packed into a PageView
 * or PaginationBean.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.viewvo.PageView;
import com.nornenix.wfw.frame.viewvo.PaginationBean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.query.NativeQuery;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

/**
 * T is the entity type the save methods persist and the row bean whose class the aliasToBean
 * paging methods fill.
 */
@Repository
public class BaseNativeSqlRepository<T, ID extends Serializable> {
	/**
	 * Injected by the container, and the only state every method shares, so managed entities and
	 * pending changes carry from one call to the next within a persistence context.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * 清除缓存
	 */
	public void clear() {
		entityManager.clear();
	}
	
	/**
	 * 刷新
	 */
	public void flush() {
		entityManager.flush();
	}

	/**
	 * 添加，先flush和clear，添加后再flush
	 * 
	 * @param entity
	 * @return
	 */
	public boolean saveAndClear(T entity) {
		boolean flag = false;
		try {
			// Flushing before the clear writes pending changes first, so the clear does not drop
			// them; the clear then detaches every managed entity, and the last flush sends the
			// insert at once, so database errors surface here.
			entityManager.flush();
			entityManager.clear();
			entityManager.persist(entity);
			entityManager.flush();
			flag = true;
		} catch (Exception e) {
			// Rethrows the exception unchanged, so the method either returns true or throws; it
			// never returns false.
			throw e;
		}
		return flag;
	}

	/**
	 * 添加后flush
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public boolean saveAndFlush(T entity) throws Exception {
		boolean flag = false;
		try {
			// The flush forces the insert now, so constraint violations are thrown from this call
			// instead of at commit.
			entityManager.persist(entity);
			entityManager.flush();
			flag = true;
		} catch (Exception e) {
			throw e;
		}
		return flag;
	}

	/**
	 * 添加，不flush
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public boolean save(T entity) throws Exception {
		boolean flag = false;
		try {
			// Without a flush the insert may be deferred until a later flush or commit, and
			// database errors then appear there.
			entityManager.persist(entity);
			flag = true;
		} catch (Exception e) {
			throw e;
		}
		return flag;
	}

	/**
	 * 直接merge bean以支持游离态对象
	 * 
	 * @param bean
	 */
	public void update(T bean) {
		// Merge copies the bean's state onto a managed instance; that instance is not returned, so
		// the bean passed in stays detached.
		entityManager.merge(bean);
	}

	/**
	 * 执行sql语句，命名参数方式
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public int executeSql(String sql, Map<String, Object> param) throws Exception {
		// Every map key must be a named parameter of the SQL, because setParams binds each entry
		// by name.
		Query query = entityManager.createNativeQuery(sql);
		setParams(query, param);
		return query.executeUpdate();
	}
	
	/**
	 * 执行sql语句，位置参数方式
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	
	public int executeSql1(String sql, Map<String, Object> param) throws Exception {
		Query query = entityManager.createNativeQuery(sql);
		setParams1(query, param);
		return query.executeUpdate();
	}
	
	/**
	 * 根据hql语句查询
	 * @param hql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List findByHql(String hql, Map<String, Object> param) throws Exception {
		// Parses JPQL/HQL over entities, not native SQL.
		Query query = entityManager.createQuery(hql);
		if (param != null && !param.isEmpty()) {
			setParams(query, param);
		}
		@SuppressWarnings("unchecked")
		List list = query.getResultList();
		// An empty result returns null rather than an empty list, so callers must check for null.
		if (list != null && !list.isEmpty()) {
			return list;
		}
		return null;
	}

	/**
	 * 以map形式查询sql
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> querySqlMap(String sql,Map<String, Object> param) throws Exception {
		Query query=entityManager.createNativeQuery(sql);
		if (param!=null&&!param.isEmpty()) {
				setParams(query, param);
		   }
		 ((NativeQueryImpl) query.unwrap(NativeQueryImpl.class))
		          .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		 // Because of the transformer, each row is a Map keyed by column alias, with the key case
		 // the database reports.
		 List dataList = query.getResultList();
		 return dataList;
	}
	
	/**
	 * 以map形式查询sql，以列别名作为键，位置参数方式
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> querySqlMap1(String sql,Map<String, Object> param) throws Exception {
		Query query=entityManager.createNativeQuery(sql);
		if (param!=null&&!param.isEmpty()) {
				setParams1(query, param);
		   }
		 ((NativeQuery) query.unwrap(NativeQuery.class)).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		 List dataList = query.getResultList();
		 return dataList;
	}
	

	/**
	 * 以List 形式查询sql
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List querySqlList(String sql, Map<String, Object> param) throws Exception {
		Query query = entityManager.createNativeQuery(sql);
		if (param != null && !param.isEmpty()) {
			setParams(query, param);
		}
		// With no transformer, a one-column row comes back as a scalar and a row with several
		// columns as an Object[].
		List list = query.getResultList();
		return list;
	}
	
	/**
	 * 以List 形式查询sql，位置参数方式
	 * @param sql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	
	public List querySqlList1(String sql, Map<String, Object> param) throws Exception {
		Query query = entityManager.createNativeQuery(sql);
		if (param != null && !param.isEmpty()) {
			setParams1(query, param);
		}
		List list = query.getResultList();
		return list;
	}

	/**
	 * 以List 形式查询sql
	 * @param sql
	 * @return
	 */
	public List<T> querySqlList(String sql) {
		Query query = entityManager.createNativeQuery(sql);

		// Rows are whatever the native query returns; the element type T is not checked at
		// runtime.
		List<T> list = query.getResultList();
		return list;
	}

	/**
	 * PageView形式返回分页数据
	 * @param sql
	 * @param countSql
	 * @param param
	 * @param pageIndex
	 * @param pageSize
	 * @param t
	 * @return
	 * @throws Exception
	 */
	public PageView getPageByHql(String sql, String countSql, Map<String, Object> param, int pageIndex, int pageSize, T t)
			throws Exception {

		// Page index starts at 1: pageIndex 3 with pageSize 10 gives startRow 20; pageIndex 0
		// gives a negative first row, which JPA rejects.
		int startRow = pageSize * (pageIndex - 1);
		// The count query is bound with the same map, so the count SQL must declare the same named
		// parameters as the page SQL.
		Integer count = getCount(countSql, param);
		Query query = entityManager.createNativeQuery(sql);
		if (param != null && !param.isEmpty()) {
			setParams(query, param);
		}
		query.setFirstResult(startRow);
		query.setMaxResults(pageSize);
		query.unwrap(Query.class);
	   // aliasToBean sets each column alias onto the matching property of t's class; t only
	   // supplies that class, so it must not be null.
	   List dataList = ((NativeQueryImpl) query.unwrap(NativeQueryImpl.class)).setResultTransformer(Transformers.aliasToBean(t.getClass()))
				.list();
	   entityManager.close();
	   PageView page=new PageView();
	   page.setItems(dataList);
	   // Integer division gives the page count: count 25 and pageSize 10 give 24/10+1 = 3; count 0
	   // gives 0+1 = 1; pageSize must not be 0.
	   page.setTotalPage(((count - 1) / pageSize) + 1);
	   page.setTotalNum(count);
	   page.setCurrPage(pageIndex);
	   page.setPageSize(pageSize);
	
		return page;
	}

	/**
	 * PageView形式返回分页数据，位置参数方式；pageSize为999时查询全部
	 * @param sql
	 * @param countSql
	 * @param param
	 * @param pageIndex
	 * @param pageSize
	 * @param t
	 * @return
	 * @throws Exception
	 */
	public PageView getPageByHql1(String sql, String countSql, Map<String, Object> param, int pageIndex, int pageSize, T t)
			throws Exception {

		int startRow = pageSize * (pageIndex - 1);
		Integer count = getCount1(countSql, param);
		Query query = entityManager.createNativeQuery(sql);
		if (param != null && !param.isEmpty()) {
			setParams1(query, param);
		}
		query.setFirstResult(startRow);
		// pageSize 999 means the whole result: the limit becomes the total count, so pageIndex 1
		// (startRow 0) returns every row.
		if(pageSize!=999){
			query.setMaxResults(pageSize);
		}else{
			query.setMaxResults(count);
		}
		
		query.unwrap(Query.class);
	   List dataList = ((NativeQuery) query.unwrap(NativeQuery.class)).setResultTransformer(Transformers.aliasToBean(t.getClass()))
				.list();
	   entityManager.close();
	   PageView page=new PageView();
	   page.setItems(dataList);
	   // The page count still uses 999: count 2500 gives 2499/999+1 = 3.
	   page.setTotalPage(((count - 1) / pageSize) + 1);
	   page.setTotalNum(count);
	   page.setCurrPage(pageIndex);
	   page.setPageSize(pageSize);
		return page;
	}
	
	/**
	 * 以map形式封装返回分页数据
	 * @param sql
	 * @param countSql
	 * @param param
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public PageView getMapPageBySql(String sql, String countSql, Map<String, Object> param, int pageIndex, int pageSize) throws Exception {
		int startRow = pageSize * (pageIndex - 1);
		Integer count = getCount(countSql, param);
		// Uppercasing the SQL outside quotes turns ":userId" into ":USERID", which setParamsUP
		// matches by uppercasing the keys; unquoted column aliases also become uppercase map keys.
		Query query = entityManager.createNativeQuery(toUpperCaseOutsideQuotes(sql));
		if (param != null && !param.isEmpty()) {
			setParamsUP(query, param);
		}
		 query.setFirstResult(startRow);
		 query.setMaxResults(pageSize);
		 ((NativeQueryImpl) query.unwrap(NativeQueryImpl.class)).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		 List dataList = query.getResultList();
		
		 entityManager.close();
		 PageView page=new PageView();
		 page.setItems(dataList);
		 page.setTotalPage(((count - 1) / pageSize) + 1);
		 page.setTotalNum(count);
		 page.setCurrPage(pageIndex);
		 page.setPageSize(pageSize);
		 return page;
	}
	
	/**
	 * 以map形式封装返回分页数据，以列别名作为键，位置参数方式
	 * @param sql
	 * @param countSql
	 * @param param
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public PageView getMapPageBySql1(String sql, String countSql, Map<String, Object> param, int pageIndex, int pageSize) throws Exception {
		int startRow = pageSize * (pageIndex - 1);
		Integer count = getCount1(countSql, param);
		// Binding is positional here, so the uppercasing affects only the alias keys of the result
		// maps.
		Query query = entityManager.createNativeQuery(toUpperCaseOutsideQuotes(sql));
		if (param != null && !param.isEmpty()) {
			setParamsUP1(query, param);
		}
		 query.setFirstResult(startRow);
		 query.setMaxResults(pageSize);
		 ((NativeQuery) query.unwrap(NativeQuery.class)).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		 List dataList = query.getResultList();
		
		 entityManager.close();
		 PageView page=new PageView();
		 page.setItems(dataList);
		 page.setTotalPage(((count - 1) / pageSize) + 1);
		 page.setTotalNum(count);
		 page.setCurrPage(pageIndex);
		 page.setPageSize(pageSize);
		 return page;
	}
	
	/**
	 * 根据countSql查询总记录数
	 * @param countSql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public Integer getCount(String countSql, Map<String, Object> param) throws Exception {
		Query countQuery = entityManager.createNativeQuery(countSql);
		if (param != null && !param.isEmpty()) {
			setParams(countQuery, param);
		}
		// A count of 42 may arrive as Long or BigDecimal; either prints as "42" and parses to 42.
		// A null, fractional or out-of-int-range result throws NumberFormatException.
		Object o = countQuery.getSingleResult();
		return Integer.valueOf(o + "");
	}

	/**
	 * 根据countSql查询总记录数，位置参数方式
	 * @param countSql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public Integer getCount1(String countSql, Map<String, Object> param) throws Exception {
		Query countQuery = entityManager.createNativeQuery(countSql);
		if (param != null && !param.isEmpty()) {
			setParams1(countQuery, param);
		}
		Object o = countQuery.getSingleResult();
		return Integer.valueOf(o + "");
	}
	
	/**
	 * 执行DDL语句
	 * @param ddlSql
	 * @param param
	 * @return
	 */
	public Integer executeDDLSql(String ddlSql, Map<String, Object> param) throws Exception {
		Query query = entityManager.createNativeQuery(ddlSql);
		if (param != null && !param.isEmpty()) {
			setParams(query, param);
		}
		Integer execute = query.executeUpdate();

		return execute;
	}
	/**
	 * 给query设置命名参数
	 */
	private void setParams(Query query, Map<String, Object> param) throws Exception {
		if (param == null || param.isEmpty()) {
			return;
		}
		Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			// Values keep their Java type, and a null value is passed through to the query.
			query.setParameter(entry.getKey(), entry.getValue());
		}
	}
	/**
	 * 按位置给query设置参数，参数值转为字符串
	 * @param query
	 * @param param
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void setParams1(Query query, Map<String, Object> param) throws Exception {
		if (param == null || param.isEmpty()) {
			return;
		}
		int i = 1; 
		Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
	
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();	
			// Each value is bound as a string: 5 becomes "5" and null becomes the text "null",
			// leaving type conversion to the database.
			query.setParameter(i, String.valueOf(entry.getValue()));
			i++;
		}
	}

	/**
	 * Matches a single-, double- or backtick-quoted run, taking the nearest closing quote of the
	 * same kind; escapes are not recognised.
	 */
	private static final Pattern QUOTED = Pattern.compile("'[^']*'|\"[^\"]*\"|`[^`]*`");

	/**
	 * SQL转为大写（参数名、列别名），引号中的字符串常量和名称保持原样
	 */
	private static String toUpperCaseOutsideQuotes(String sql) {
		Matcher quoted = QUOTED.matcher(sql);
		StringBuilder result = new StringBuilder();
		int last = 0;
		while (quoted.find()) {
			// Uppercases the text between quoted runs and copies each run as is: "select name as
			// userName where code = 'ab'" becomes "SELECT NAME AS USERNAME WHERE CODE = 'ab'".
			result.append(sql.substring(last, quoted.start()).toUpperCase()).append(quoted.group());
			last = quoted.end();
		}
		// Appends the text after the last quoted run; with no quotes at all, the whole string is
		// uppercased.
		return result.append(sql.substring(last).toUpperCase()).toString();
	}

	/**
	 * 给query设置命名参数，参数名转为大写
	 * @param query
	 * @param param
	 * @throws Exception
	 */
	private void setParamsUP(Query query, Map<String, Object> param) throws Exception {
		if (param == null || param.isEmpty()) {
			return;
		}
		Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			query.setParameter(entry.getKey().toUpperCase(), entry.getValue());
		}
	}
	
	
	/**
	 * 按位置给查询参数赋值
	 * @param query
	 * @param param
	 * @throws Exception
	 */
	private void setParamsUP1(Query query, Map<String, Object> param) throws Exception {
		if (param == null || param.isEmpty()) {
			return;
		}
		
		Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
		int i = 1;
		while (iterator.hasNext()) {
			
			Entry<String, Object> entry = iterator.next();
			// Unlike setParams1, values keep their Java type when bound by position.
			query.setParameter(i, entry.getValue());		
			i++;
		}
	}

	

	/**
	 * The caller passes the start row and a total computed beforehand, so no count query runs
	 * here. A positive total with an empty page returns null, and a total of zero or less returns
	 * a bean with null items and no query.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PaginationBean findPageByStartRowSql(final String sql, final Map<String, Object> param, int startRow,
			final int pageSize, int totalCount) throws Exception {
		PaginationBean  ps = null;
		if (totalCount > 0) {
			Query query = entityManager.createNativeQuery(sql);
			query.setMaxResults(pageSize);
			query.setFirstResult(startRow);
			((NativeQuery) query.unwrap(NativeQuery.class)).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			// Positional string binding through setParams1, which returns without binding anything
			// when param is null.
			setParams1(query, param);
			List items = query.getResultList();
			if (null != items && !items.isEmpty())
				ps = new PaginationBean(items, totalCount, pageSize, startRow);
			else
				ps = null;
		} else {
			ps = new PaginationBean(null, totalCount, pageSize, startRow);
		}
		return ps;
	}
	
}
