package app.location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	/**
	 * February is always 28 days; leap years are not counted.
	 */
	private static final int[] DAYS_PER_MONTH = new int[] {
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};
	
	private Date date;
	
	public DateTime(boolean adjustOffset){
		date = new Date();
		if (adjustOffset){
			// Shifts the local clock reading by the zone offset so the fields read as UTC.
			this.addMinutes(date.getTimezoneOffset());
		}
	}
	
	public DateTime(DateTime dateTime){
		date = new Date(dateTime.getTime());
	}
	
	public DateTime(int hour, int minute){
		date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
	}
	
	public DateTime(int year, int month, int day, int hour, int minute){
		date = new Date();
		date.setDate(1);	// so that no day past the end of the new month rolls it over
		// A negative year keeps the current year.
		if (year >= 0)
			date.setYear(year - 1900);	// Date stores years minus 1900
		date.setMonth(month);
		date.setDate(day);
		date.setHours(hour);
		date.setMinutes(minute);
	}
	
	public int getDayOfMonth(){
		return date.getDate();
	}
	
	/** Time elapsed since 21 March, in years */
	public double getYearProgress(){
		int dayOfYear = 0;
		int m = 2;
		// Sums whole months starting from March, wrapping from December to January; in March itself
		// that is the whole year, which is taken off again from the 21st on.
		do {
			dayOfYear += DAYS_PER_MONTH[m];
			m = (m + 1) > 11? m - 11 : m + 1;
		} while (m != this.getMonth());
		dayOfYear = (dayOfYear + this.getDayOfMonth() - 21) % 365;
		// Example: 5 April at 06:00 gives 31 (March) + 5 - 21 = 15 days, so 15*1440 + 360 = 21960
		// minutes, about 0.042 of a 365-day year.
		long minuteOfTheYear = dayOfYear * (60 * 24) + this.getHour() * 60 + this.getMinute();
		return ((double)minuteOfTheYear) / (60.0 * 24.0 * 365.0);
	}
	
	/** Julian date including the time of day */
	public double getJulianDate(){
		// Julian days start at noon, hence the 0.5 subtraction before adding the time of day.
		return this.getJulianDayNumber() - 0.5 + (double)this.getHour() / 24.0 + (double)this.getMinute() / (24.0 * 60.0);
	}
	
	/**
	 * Integer-only Gregorian day number; the month is shifted so the year starts in March, which
	 * keeps the leap day at the end of the year.
	 */
	public int getJulianDayNumber(){
		int m = this.getMonth() + 1;
		int a = (14 - m) / 12;
		int y = this.getYear() + 4800 - a;
		return this.getDayOfMonth() + (153 * (m + (12 * a) - 3) + 2) / 5 + (365 * y) + (y / 4) - (y / 100) + (y / 400) - 32045;
	}
	
	public void addMinutes(double offsetTotal){
		date = new Date((long)((double)date.getTime() + offsetTotal * 60D * 1000D));
	}
	
	public long getTime(){
		return date.getTime();
	}

	public int getHour(){
		return date.getHours();
	}
	
	public int getMinute(){
		return date.getMinutes();
	}
	
	public int getMonth(){
		return date.getMonth();
	}
	
	public String formatDate(){
		return new SimpleDateFormat("yyyy MMM d").format(date);
	}
	
	public String formatTime(){
		return new SimpleDateFormat("HH:mm").format(date);
	}
	
	public int getYear(){
		return date.getYear() + 1900;
	}
	
}
