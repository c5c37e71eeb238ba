/*
 * Holds one stretch of activity: its start in epoch milliseconds, the step count, and the sit,
 * walk or run kind copied from the BleDataTime.
 */
package ixdevia.desaysportspatternts;

/**
 * 运动数据：一段运动的开始时间、时长和步数
 */
public class SportsData {
    /**
     * 开始时间（毫秒）
     */
    public long startTime = 0;
    /**
     * 时长（秒）
     */
    public int sportsLong = 0;
    /**
     * 步数
     */
    public int steps = 0;
    /**
     * 运动类型，取自数据时间的属性（DataSportsChips.SPORTS_TYPE_SIT / WALK / RUN）
     */
    public int sport_attri = DataSportsChips.SPORTS_TYPE_WALK;

    /**
     * sportsLong is not set here and stays 0; only the start, the kind and the steps come from the
     * arguments.
     */
    public SportsData(BleDataTime date, int steps) {
        this.startTime = date.time.getTime();
        this.sport_attri = date.timeAttri;
        this.steps = steps;
    }
}
