/*
 * One user's record for a prenatal examination item, mapped to JSON keys named like the fields. It
 * holds ids, int status and remind codes, and three dates stored as long numbers.
 */
package com.solvonor.xinkaishi.bean.tools.pregnancycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrenatalExaminationInfo implements Serializable {
    @Expose
    @SerializedName("userId")
    public String userId;
    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("prexItemId")
    public long prexItemId;  // 产检项目ID
    @Expose
    @SerializedName("prexStatus")
    public int prexStatus;
    @Expose
    @SerializedName("prexRemind")
    public int prexRemind;
    @Expose
    @SerializedName("prexDate")
    public long prexDate;
    @Expose
    @SerializedName("prexStartDate")
    public long prexStartDate;
    @Expose
    @SerializedName("prexEndDate")
    public long prexEndDate;

    public PrenatalExaminationInfo(){}

    /**
     * Builds a record tied to one examination item. All other fields stay at zero or null until
     * set; the no-argument constructor leaves prexItemId at zero as well.
     */
    public PrenatalExaminationInfo(long prexItemId){
        this.prexItemId = prexItemId;
    }
}
