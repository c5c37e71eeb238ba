/*
 * DAO for UploadRunRecored rows; all behaviour comes from BaseDao.
 */
package com.solvonor.xinkaishi.smartband.sqlites.dao;

import com.solvonor.xinkaishi.smartband.sqlites.BaseDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;

public class UploadRunRecoredDao extends BaseDao<UploadRunRecored> {

}
