/*
 * Pairs a time attribute code with a Date, and formats Unix seconds as readable text.
 */
package ixdevia.desaysportspatternts;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据时间
 */
public class BleDataTime {
	
	public int timeAttri = -1;
	public Date time;
	
	public BleDataTime(int attri, Date _time){
		this.timeAttri = attri;
		this.time = _time;
	}
	
	/**
	 * Multiplies seconds by 1000 for Date and formats in the default time zone; 0 gives 1970/01/01
	 * 00:00:00 in UTC. The instance fields play no part.
	 */
	public String getTime(long longTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long timeLong = longTime * 1000;
		Date date = new Date(timeLong);
		String dateString = formatter.format(date);
		return dateString;
	}
	

}
