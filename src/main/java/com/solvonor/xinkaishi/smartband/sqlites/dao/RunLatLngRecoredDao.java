/*
 * DAO for RunLatLngRecored rows; all behaviour comes from BaseDao.
 */
package com.solvonor.xinkaishi.smartband.sqlites.dao;

import com.solvonor.xinkaishi.smartband.sqlites.BaseDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.RunLatLngRecored;

public class RunLatLngRecoredDao extends BaseDao<RunLatLngRecored> {

}
