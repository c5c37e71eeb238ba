/*
 * Holds the inactivity reminder settings (on/off, an interval, and start and end times as
 * four-character strings) and converts them to and from the comma-separated form
 * enable,interval,start,end. The setters are private, so values come from the constructor, apart
 * from the package-visible sedentary_enable field.
 */
package ixdevia.desaysportspatternts;

/**
 * 久坐提醒
 */
public class SedentaryReminder {

    /**
     * 是否提醒
     */
    boolean sedentary_enable;

    private void setSedentaryEnable(boolean enable) {
        sedentary_enable = enable;
    }

    public boolean getSedentaryEnable() {
        return sedentary_enable;
    }

    /**
     * 久坐时间
     */
    private int sedentary_long;

    private void setSedentaryLong(int Long) {
        sedentary_long = Long;
    }

    public int getSedentaryLong() {
        return sedentary_long;
    }

    /**
     * 开始时间
     */
    private String sedentary_start_time;

    private void setSedentaryStartTime(String StartTime) {
        sedentary_start_time = StartTime;
    }

    public String getSedentaryStartTime() {
        return sedentary_start_time;
    }

    /**
     * 结束时间
     */
    private String sedentary_end_time;

    private void setSedentaryEndTime(String EndTime) {
        sedentary_end_time = EndTime;
    }

    public String getSedentaryEndTime() {
        return sedentary_end_time;
    }

    /**
     * 构造函数
     */
    public SedentaryReminder(boolean bEnable, int InterVal, String StartTime, String EndTime) {
        setSedentaryEnable(bEnable);
        setSedentaryEndTime(EndTime);
        setSedentaryStartTime(StartTime);
        setSedentaryLong(InterVal);
    }

    /**
     * 根据久坐提醒得到SedentaryReminder
     */
    public static SedentaryReminder getSedentaryFromString(String sedentaryStr) {
        // Returns the default (off, 30, "1000", "2200") for null input, for a split that does not
        // give exactly four parts, or when the start or end is not exactly four characters long.
        // E.g. "1,45,0900,1800" gives enabled, 45, "0900" and "1800", while "1,45,900,1800" falls
        // back to the default. Only the length of the times is checked, and a non-numeric interval
        // makes parseInt throw NumberFormatException.
        SedentaryReminder mSedentaryReminder = new SedentaryReminder(false, 30, "1000", "2200");
        if (sedentaryStr != null) {
            String sedentaryDetail[] = sedentaryStr.split(",");
            if (sedentaryDetail.length == 4) {
                if (sedentaryDetail[2].length() != 4 || sedentaryDetail[3].length() != 4) {
                    return mSedentaryReminder;
                }
                mSedentaryReminder = new SedentaryReminder(sedentaryDetail[0].contains("1"), Integer.parseInt(sedentaryDetail[1]), sedentaryDetail[2], sedentaryDetail[3]);
            }
        }
        return mSedentaryReminder;
    }

    /**
     * 根据SedentaryReminder得到久坐提醒
     */
    public static String getStringFromSedentary(SedentaryReminder mSedentaryReminder) {
        // Null yields "0,30,0800,2200", whose start time differs from the parser's default of
        // "1000"; otherwise the fields are joined in the order the parser reads them.
        String sedentaryStr = "0,30,0800,2200";
        if (mSedentaryReminder != null) {
            // 格式：是否提醒,久坐时间,开始时间,结束时间
            sedentaryStr = (mSedentaryReminder.getSedentaryEnable() ? "1" : "0") + "," + mSedentaryReminder.getSedentaryLong() + "," + mSedentaryReminder.getSedentaryStartTime() + "," + mSedentaryReminder.getSedentaryEndTime();
        }
        return sedentaryStr;
    }

}
