/*
 * Describes one prenatal examination item as read from JSON: its name and main focus, the
 * gestational week window, dates, reminder text, frequency, purpose and preparation. It also
 * carries ids and prexRemind and prexStatus int fields named as in PrenatalExaminationInfo.
 */
package com.solvonor.xinkaishi.bean.tools.pregnancycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrexInfo implements Serializable {

    @Expose
    @SerializedName("prexItem")
    public String prexItem;
    @Expose
    @SerializedName("prexMajor")
    public String prexMajor;
    /**
     * Start and end of the gestational window in weeks. Both stay 0 when the JSON omits them.
     */
    @Expose
    @SerializedName("gestationalStartWeeks")
    public int gestationalStartWeeks;
    @Expose
    @SerializedName("gestationalEndWeeks")
    public int gestationalEndWeeks;
    @Expose
    @SerializedName("prexDate")
    public long prexDate;
    @Expose
    @SerializedName("prexEndDate")
    public long prexEndDate;
    @Expose
    @SerializedName("prexReminder")
    public String prexReminder;
    @Expose
    @SerializedName("frequency")
    public int frequency;
    @Expose
    @SerializedName("prexPurpose")
    public String prexPurpose;
    @Expose
    @SerializedName("prexPrepare")
    public String prexPrepare;
    /**
     * prexItemId and prexInfoId are two separate long ids read from different JSON keys.
     */
    @Expose
    @SerializedName("prexItemId")
    public long prexItemId;
    @Expose
    @SerializedName("prexInfoId")
    public long prexInfoId;
    @Expose
    @SerializedName("prexRemind")
    public int prexRemind;
    @Expose
    @SerializedName("prexStatus")
    public int prexStatus;

    /**
     * Named int codes 1 to 4 for completed, timed out, coming and not started. They are
     * compile-time constants, so they are reachable as PrexInfo.PrexRemindStatus.STATUS_COMPLETED
     * without any PrexInfo instance.
     */
    public class PrexRemindStatus{
        public static final int STATUS_COMPLETED = 1;
        public static final int STATUS_TIMEOUT = 2;
        public static final int STATUS_COMING = 3;
        public static final int STATUS_NOT_START = 4;
    }
}
