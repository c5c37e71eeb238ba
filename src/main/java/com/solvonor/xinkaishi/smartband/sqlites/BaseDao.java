/*
 * Generic ORMLite data access for one entity type T. A subclass such as UploadRunRecoredDao
 * extends BaseDao<UploadRunRecored>, and the entity class is read by reflection from that generic
 * superclass. The constructor then asks the DatabaseHelper singleton for the matching Dao. Query
 * methods build equality conditions on column names. Each method catches SQLException and prints
 * it, then returns null for lookups, -1 for updates and nothing for deletes and inserts.
 */
package com.solvonor.xinkaishi.smartband.sqlites;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class BaseDao<T> implements IBaseDao<T>{

	/**
	 * Field initialisers run before the constructor body, so classz is ready for getDao. A direct
	 * new BaseDao() has a non-parameterised superclass and resolves to Object.class.
	 */
	public Class<T> classz = GenericsUtils.getSuperClassGenricType(getClass());
	public Dao<T, Integer> baseDao;
	 public BaseDao() {
		 super();
		 try {
			 baseDao = DatabaseHelper.getHelper().getDao(classz);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Returns rows whose column Key equals value: an empty list when nothing matches, null when
	  * the query fails.
	  */
	 @Override
	 public List<T> GetList(String Key, String value) {

		 List<T> list = null;
		 try {
			 QueryBuilder<T, Integer> queryBuilder = baseDao.queryBuilder();
			 Where<T, Integer> where = queryBuilder.where();
			 where.eq(Key, value);
			 PreparedQuery<T> preparedQuery = where.prepare();
			 list = baseDao.query(preparedQuery);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return list;
	 }

	/**
	 * Both equality tests are joined with AND; the second compares an int column value.
	 */
	public List<T> GetList(String Key1, String value1, String Key2, int value2) {

		List<T> list = null;
		try {
			QueryBuilder<T, Integer> queryBuilder = baseDao.queryBuilder();
			Where<T, Integer> where = queryBuilder.where();
			where.eq(Key1, value1).and().eq(Key2, value2);
			PreparedQuery<T> preparedQuery = where.prepare();
			list = baseDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	 /**
	  * queryForFirst yields null when no row matches, so a null result can mean either no match or
	  * a failed query.
	  */
	 @Override
	 public T GetModel(String Key, String value) {

		 T model = null;
		 try {
			 QueryBuilder<T, Integer> queryBuilder = baseDao.queryBuilder();
			 Where<T, Integer> where = queryBuilder.where();
			 where.eq(Key, value);
			 PreparedQuery<T> preparedQuery = where.prepare();
			 model = baseDao.queryForFirst(preparedQuery);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return model;
	 }

	public T GetModel(String Key1, String value1, String Key2, String value2) {

		T model = null;
		try {
			QueryBuilder<T, Integer> queryBuilder = baseDao.queryBuilder();
			Where<T, Integer> where = queryBuilder.where();
			where.eq(Key1, value1).and().eq(Key2, value2);
			PreparedQuery<T> preparedQuery = where.prepare();
			model = baseDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	 @Override
	 public List<T> GetAll() {

		 List<T> list = null;
		 try {
			 list = baseDao.queryForAll();
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return list;
	 }

	/**
	 * Sorts the whole table on the named column, ascending or descending.
	 */
	@Override
	public List<T> GetAll(String orderName, boolean ascending) {

		List<T> list = null;
		try {
			QueryBuilder<T, Integer> queryBuilder = baseDao.queryBuilder();
			queryBuilder.orderBy(orderName, ascending);
			list = queryBuilder.query() ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Deletes rows where Key1 equals value1 AND Key2 is strictly less than value2; with value2 =
	 * 1000, a row holding 999 is removed but one holding 1000 is kept.
	 */
	@Override
	public void Delete(String Key1, String value1, String Key2, long value2) {
		DeleteBuilder<T, Integer> deleteBuilder = baseDao.deleteBuilder();
		try {
			Where<T, Integer> where = deleteBuilder.where();
			where.eq(Key1, value1).and().lt(Key2, value2);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	 @Override
	 public void Delete(String key, String value) {
		 DeleteBuilder<T, Integer> deleteBuilder = baseDao.deleteBuilder();
		 try {
			 Where<T, Integer> where = deleteBuilder.where();
			 where.eq(key, value);
			 deleteBuilder.delete();
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * With no where clause, the delete builder removes every row of the table.
	  */
	 @Override
	 public void Delete() {
		 DeleteBuilder<T, Integer> deleteBuilder = baseDao.deleteBuilder();
		 try {
			 deleteBuilder.delete();
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Updates the row matched by the model's id and returns the number of rows changed, or -1 on
	  * failure.
	  */
	 @Override
	 public int Update(T model) {
		 int rows = -1;
		 try {
			 rows = baseDao.update(model);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return rows;
	 }

	 /**
	  * Sets columnKey to columnvalue on every row where key equals value, so the returned count
	  * can exceed one.
	  */
	 @Override
	 public int Update(String columnKey, String columnvalue, String key, String value) {
		 int rows = -1;
		 UpdateBuilder<T, Integer> updateBuilder = baseDao.updateBuilder();
		 try {
			 Where<T, Integer> where = updateBuilder.where();
			 where.eq(key, value);
			 updateBuilder.updateColumnValue(columnKey, columnvalue);
			 rows = updateBuilder.update();
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
		 return rows;
	 }

	 @Override
	 public void Add(T model) {
		 try {
			 baseDao.create(model);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
	 }


	/**
	 * Reflection helper that reads a class's generic type arguments from its superclass.
	 */
	public static	 class GenericsUtils {
		 public GenericsUtils() {
		 }

		 public static Class getSuperClassGenricType(Class clazz) {
			 return getSuperClassGenricType(clazz, 0);
		 }

		 /**
		  * Never actually throws for a bad index: an out-of-range index, or an argument that is
		  * not a plain Class (for example a type variable), yields Object.class.
		  */
		 public static Class getSuperClassGenricType(Class clazz, int index) throws IndexOutOfBoundsException {
			 Type genType = clazz.getGenericSuperclass();
			 if(!(genType instanceof ParameterizedType)) {
				 return Object.class;
			 } else {
				 Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
				 return index < params.length && index >= 0?(!(params[index] instanceof Class)?Object.class: (Class)params[index]):Object.class;
			 }
		 }
	 }
}
