/*
 * Carries one heart-rate sample, with blood oxygen left at 0 by the two-argument constructor, and
 * a timestamp shifted by the zone's raw offset.
 */
package ixdevia.desaysportspatternts;

/**
 * 心率数据
 */
public class HeartRateData {
    /**
     * 时间
     */
    public long Test_Time = 0;
    /**
     * 心率
     */
    public int Heart_Rate = 0;
    /**
     * 血氧
     */
    public int blood_oxygen = 0;

    public HeartRateData(BleDataTime date, int heartRate) {
        // Divides date.time's getTime() value by 1000 and subtracts
        // IxdeviaTimeZone.TimeZoneOffset, so at UTC+8 the result is 28800 lower.
        Test_Time = date.time.getTime() / 1000 - IxdeviaTimeZone.TimeZoneOffset;
        Heart_Rate = heartRate;
    }

    public HeartRateData(BleDataTime date, int heartRate, int bloodOxygen) {
        Test_Time = date.time.getTime() / 1000 - IxdeviaTimeZone.TimeZoneOffset;
        Heart_Rate = heartRate;
        blood_oxygen = bloodOxygen;
    }
}
