/*
 * Describes one sleep segment: a user account, a SleepChipsTime span and an int type code from the
 * constants below. All three are fixed at construction through private setters. isSleepChip lets a
 * caller test a textual type code before converting it to one of these ints.
 */
package com.ixdevia.desaypatterns.patterns;

/**
 * 睡眠片段 数据实体类
 */

public class DataSleepChip {
    /**
     * Initial type value; the constructor always overwrites it with its argument.
     */
    public static final int SLEEP_TYPE_SLEEP_DEFAULT = -1;    //默认睡眠数据，全是错误数据，无意义
    /**
     * SLEEP_TYPE_SLEEP_BREAK and SLEEP_TYPE_WAKE_UP_SIT share the value 1, so a stored type of 1
     * matches both constants.
     */
    public static final int SLEEP_TYPE_SLEEP_BREAK = 1;     //睡眠中断
    public static final int SLEEP_TYPE_SLEEP_NODE = 0;      //睡眠停靠点 类型
    public static final int SLEEP_TYPE_LIGHT_SLEEP = 11;    //浅睡眠    类型
    public static final int SLEEP_TYPE_DEEP_SLEEP = 12;     //深睡眠    类型
    public static final int SLEEP_TYPE_NOT_WORN   = 13;     //未佩戴睡眠    类型
    public static final int SLEEP_TYPE_WAKE_UP_SIT  = 1;    //清醒-静坐    类型
    public static final int SLEEP_TYPE_WAKE_UP_WALK = 2;    //清醒-走动    类型
    public static final int SLEEP_TYPE_WAKE_UP_RUN  = 3;    //清醒-跑步    类型
    private  String user_account;
    private int sleep_chips_type = SLEEP_TYPE_SLEEP_DEFAULT;
    private  SleepChipsTime chips_time;

    /**
     * True only for the exact strings "1", "2", "3", "11", "12" and "13". "0", "-1", "01" and " 1"
     * give false, and a null type throws NullPointerException.
     */
    public static boolean isSleepChip(String type){
        return type.equals("1") ||type.equals("2") ||type.equals("3") ||
                type.equals("11") ||type.equals("12") ||type.equals("13");
    }

    /**
     *
     * @param user_account      用户账号
     * @param chips_time        传入的时间
     * @param sleep_chip_type   传入的睡眠类型，应根据情况定义成：本类中的常量
     */
    public DataSleepChip(String user_account, SleepChipsTime chips_time, int sleep_chip_type) {
        setUserAccount(user_account);
        setChipsTime(chips_time);
        setSleepChipsType(sleep_chip_type);
    }


    private void setUserAccount(String user_account) {
        this.user_account = user_account;
    }

    public String getUserAccount() {
        return user_account;
    }

    private void setChipsTime(SleepChipsTime chips_time) {
        this.chips_time = chips_time;
    }

    public SleepChipsTime getTime() {
        return chips_time;
    }

    private void setSleepChipsType(int sleep_chips_type) {
        this.sleep_chips_type = sleep_chips_type;
    }

    public int getSleepChipsType() {
        return sleep_chips_type;
    }

    @Override
    public String toString() {
        return "DataSleepChip{" +
                "chips_time=" + chips_time +
                ", sleep_chips_type=" + sleep_chips_type +
                ", user_account='" + user_account + '\'' +
                '}';
    }
}
