/*
 * Formats millisecond offsets as signed hours and minutes, looks up zones by id, and orders zones
 * by raw offset, then by daylight savings amount.
 */
package app.location;

import java.util.Comparator;
import java.util.TimeZone;

public abstract class TimeZones {
	
	public static String formatOffset(int offsetMillis){
		// Hours truncate toward zero and the minutes are shown without a sign, so -3:30 is "-3:30".
		int offsetMinutes = offsetMillis / (1000 * 60);
		int offsetHours = offsetMinutes / 60;
		// For example 19800000 ms is 330 minutes, which gives "+5:30".
		return String.format("%+d:%02d", offsetHours,
				Math.abs(offsetMinutes - offsetHours * 60));
	}
	
	public static TimeZone findTimeZone(String name){
		TimeZone r = TimeZone.getTimeZone(name);
		// TimeZone.getTimeZone falls back to GMT for an unknown id, so unknown names and GMT
		// itself both come back as null.
		return r.getID().equals("GMT")? null : r;
	}
	
	public static class TimeZoneComparator implements Comparator {
		public int compareOffsets(TimeZone tzone, TimeZone tzone2){

			if (tzone.getRawOffset() < tzone2.getRawOffset()){
				return -1;
			}
			else if (tzone.getRawOffset() > tzone2.getRawOffset()){
				return 1;
			}
			else {
				if (tzone.getDSTSavings() < tzone2.getDSTSavings()){
					return -1;
				} else if (tzone.getDSTSavings() > tzone2.getDSTSavings()){
					return 1;
				}
				else {
					return 0; // Equal
				}
			}
		}

		/**
		 * Both arguments must be TimeZone, or the cast throws ClassCastException.
		 */
		public int compare(Object t1, Object t2) {
			return this.compareOffsets((TimeZone)t1, (TimeZone)t2);
		}
	}
}
