/*
 * Contract for the generic DAO over one entity type T: key/value lookups, listing, conditional and
 * full deletes, updates and inserts, implemented by BaseDao.
 */
package com.solvonor.xinkaishi.smartband.sqlites;

import java.util.List;

public interface IBaseDao<T> {
	/**
	 * 获取列表
	 */
	List<T> GetList(String modelKey, String modelValue);

	/**
	 * 获取对象
	 */
	T GetModel(String modelKey, String modelValue);

	/**
	 * 获取所有
	 */
	List<T> GetAll();

	/**
	 * 获取所有
	 */
	List<T> GetAll(String orderName,boolean ascending);
	/**
	 * 删除数据
	 */
	void Delete(String modelKey, String modelValue, String modelKey1, long modelValue1);
	
	/**
	 * 删除数据
	 */
	void Delete(String modelKey, String modelValue);

	/**
	 * 删除所有
	 */
	void Delete();

	
	/**
	 * 修改对象
	 */
	int Update(T model);

	/**
	 * 按条件修改字段
	 */
	int  Update(String columnKey, String columnvalue, String key, String value);
	/**
	 * Inserts model as a new row.
	 */
	void Add(T model);
}
