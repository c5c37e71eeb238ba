/*
 * Holds one block of a sleep record: a start time taken from a BleDataTime, a length in seconds,
 * and a type code shared with DataSleepChip.
 */
package ixdevia.desaysportspatternts;

/**
 * 睡眠数据：一段睡眠中的一个时间块（开始时间、时长、类型）
 */
public class SleepData {
    /**
     * 浅睡眠，与 DataSleepChip 的类型码一致
     */
    public static final int SLEEP_TYPE_LIGHT_SLEEP = DataSleepChip.SLEEP_TYPE_LIGHT_SLEEP;
    /**
     * 深睡眠
     */
    public static final int SLEEP_TYPE_DEEP_SLEEP = DataSleepChip.SLEEP_TYPE_DEEP_SLEEP;
    /**
     * 一个睡眠块的时长（秒）
     */
    public static final int SLEEP_CHIP_LONG = 10 * 60;

    /**
     * 开始时间
     */
    public java.util.Date Start_Time;
    /**
     * 时长（秒）
     */
    public int Sleep_Long = SLEEP_CHIP_LONG;
    /**
     * 睡眠类型
     */
    public int Sleep_Type = DataSleepChip.SLEEP_TYPE_SLEEP_DEFAULT;

    /**
     * The constructor overwrites both field defaults, so the 600-second SLEEP_CHIP_LONG (10 × 60)
     * applies only when a caller passes it.
     */
    public SleepData(BleDataTime date, int sleepType, int sleepLong) {
        Start_Time = date.time;
        Sleep_Type = sleepType;
        Sleep_Long = sleepLong;
    }
}
