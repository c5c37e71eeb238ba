/*
 * Holds one recorded location sample for a user: its time, coordinates, speed, heading, how the
 * position was obtained and whether it has been synced. Fields are set through public setters or
 * the full constructor and read back through getters, with no checks or conversion.
 */
package ixdevia.desaysportspatternts;

import java.util.Date;

/**
 * 路径数据封装类
 */
public class LocationPoint {
    
    //用户Account
    private String user_account;
    //获取位置的方式
    private int location_mode;
    //时间
    private Date point_time;
    //角度，方向
    private float point_direct;
    //速度
    private float point_speed;
    //记录经度
    private float point_x;
    //记录纬度
    private float point_y;
    //是否已经同步
    private int location_syn;
    
    /**
     * These are the values meant for location_mode; neither setLocationMode nor the constructor
     * restricts the mode to these three.
     */
    public static final int LOCATION_MODE_GPS = 1;
    public static final int LOCATION_MODE_WIFI = 2;
    public static final int LOCATION_MODE_GPRS = 3;

    public void setLocationSyn(int SYN) {
        location_syn = SYN;
    }

    public int getLocationSyn() {
        return location_syn;
    }

    public void setLocationMode(int MODE) {
        location_mode = MODE;
    }

    public void setPointDirect(float Direct) {
        point_direct = Direct;
    }

    public void setPointSpeed(float Speed) {
        point_speed = Speed;
    }

    public void setPointTime(Date Time) {
        point_time = Time;
    }

    public void setPoint_x(float X) {
        point_x = X;
    }

    public void setPoint_y(float Y) {
        point_y = Y;
    }

    public void setUserAccount(String Account) {
        user_account = Account;
    }
    
    public Date getPointTime() {
        return point_time;
    }

    public float getPointDirect() {
        return point_direct;
    }

    public float getPointSpeed() {
        return point_speed;
    }
    
    public float getPoint_x() {
        return point_x;
    }
    
    public float getPoint_y() {
        return point_y;
    }
    
    public int getLocationMode() {
        return location_mode;
    }

    public String getUserAccount() {
        return user_account;
    }

    /**
     * Leaves the account and time null and every number at zero, including the sync flag.
     */
    public LocationPoint() {

    }

    /**
     * The argument order is x, y, speed, direct, which differs from the field order. The boolean
     * syn is stored as 1 when true and 0 when false, and getLocationSyn returns that int.
     */
    public LocationPoint(String Account, Date time, float x, float y, float speed, float direct, int mode, boolean syn) {
        setLocationMode(mode);
        setPoint_x(x);
        setPoint_y(y);
        setPointDirect(direct);
        setPointSpeed(speed);
        setUserAccount(Account);
        setPointTime(time);
        setLocationSyn(syn ? 1 : 0);
    }
}
