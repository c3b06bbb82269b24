/*
 * Static astronomy helpers. The sun's declination and the equation of time both come from a mean
 * anomaly computed off the Julian day number. A declination, latitude and target altitude give the
 * hours between rise and set. The sub-solar and sub-lunar points are returned as Coordinates. UTC
 * and local times convert through a Location2 offset.
 */
package app.location;

public abstract class SunCalc {

	public static double[] getBearingTo(Coordinates c1, Coordinates c2){
		double lat1 = SunCalc.toRadians(c1.getLatitude());
		double lat2 = SunCalc.toRadians(c2.getLatitude());
		// Adding 360 before % keeps the difference non-negative for longitudes within ±180, e.g.
		// c1 = -10 and c2 = 20 give 330.
		double lng1 = SunCalc.toRadians((c1.getLongitude() + 360 - c2.getLongitude()) % 360);
		double y = Math.cos(lng1) * Math.cos(lat1);
		double x = Math.sin(lng1) * Math.cos(lat1);
		double z = Math.sin(lat1);
		// Rotate into the frame of the second point
		double y2 = y * Math.sin(lat2) - z * Math.cos(lat2);
		double z2 = y * Math.cos(lat2) + z * Math.sin(lat2);
		// Returns azimuth and altitude in radians
		return new double[]{Math.PI - Math.atan2(x, y2), Math.asin(z2)};
	}
	
	private static double getHourAngleHours(double declinationRad, double latitudeDeg, double angleDegAboveHorizon){
		// Declination is already in radians
		double angleRad = SunCalc.getHourAngleRadians(
				declinationRad, SunCalc.toRadians(latitudeDeg), SunCalc.toRadians(angleDegAboveHorizon)); 
		// Radians to hours (PI radians equals 12 hours), doubled: the span from rise to set is
		// twice the hour angle, which is the day length that the callers use.
		return angleRad * 2D * 12D / Math.PI;
	}
	
	/**
	 * Gives the hours the sun spends above angleDegAboveHorizon. At the equator with zero
	 * declination and angle 0, cosH is 0, the hour angle is PI/2, and the result is 12 hours.
	 */
	public static double getSunHourOffset(DateTime dateTime, double latitudeDeg, double obliquity, double angleDegAboveHorizon){
		return getHourAngleHours(getSolarDeclination(dateTime, obliquity), latitudeDeg, angleDegAboveHorizon);
	}

	/**
	 * @param obliquity in degrees
	 * @return Declination of the sun in radians
	 */
	public static double getSolarDeclination(DateTime time, double obliquity){
		int jd = time.getJulianDayNumber();
		
		// Days count from day number 2451545. For earlier dates % leaves a negative angle, which
		// the sines below treat like its positive equivalent.
		double mDegrees = (357.5291D + 0.98560028D * (double)(jd - 2451545)) % 360D;
		
		double mRadians = SunCalc.toRadians(mDegrees);
		double lDegrees = 102.9372D + mDegrees + (1.9148D * Math.sin(mRadians)) + (0.02D * Math.sin(2D * mRadians)) + (0.0003D * Math.sin(3D * mRadians));
		double lDegreesWrapped = (180D + lDegrees) % 360D;
		double lRadians = SunCalc.toRadians(lDegreesWrapped);
		
		double epsilonRadians = SunCalc.toRadians(obliquity); 
		
		// With obliquity 23.45 the declination stays within ±23.45 degrees.
		return Math.asin(Math.sin(lRadians) * Math.sin(epsilonRadians));
	}
	
	private static double getHourAngleRadians(double declination, double latitude, double height){
		double cosH = (Math.sin(height) / Math.cos(declination) / Math.cos(latitude)) - (Math.tan(declination) * Math.tan(latitude));
		// Clamping covers polar day and night: cosH below -1 becomes acos(-1) = PI, or 24 hours,
		// and above 1 it becomes 0 hours.
		cosH = cosH <= -1D? -1D : cosH; 
		cosH = cosH >= 1D? 1D : cosH; 
		return Math.acos(cosH);
	}

	/**
	 * Works on a copy, so dateUtc is left unchanged.
	 */
	public static DateTime toLocalTime(DateTime dateUtc, Location2 location){
		double offsetMinutes = getOffsetMinutes(dateUtc, location);
		DateTime r = new DateTime(dateUtc);
		r.addMinutes(offsetMinutes);
		return r; 
	}
	
	/** Returns latitude and longitude in degrees */
	public static Coordinates getMoonPosition(DateTime dateTime, Coordinates sunPositionRadians, double obliquity){
		double j = dateTime.getJulianDate();
		// d is days since Julian date 2451543.5, fractional from the time of day.
		double d = j - 2451543.5D;
		
		double n = SunCalc.toRadians(125.1228D - 0.0529538083D * d);
		double i = SunCalc.toRadians(5.1454D);
		double w = SunCalc.toRadians(318.0634D + 0.1643573223D * d);	// Argument of perigee
		
		// Reduces the mean anomaly into a single turn, e.g. 725 becomes 5 and -30 becomes 330.
		double mDegrees = SunCalc.wrapValue(115.3654D + 13.0649929509D * d, 360D);
		double mRadians = SunCalc.toRadians(mDegrees);
		double eRadians = SunCalc.toRadians(obliquity);
		
		// Eccentricity of orbit
		double e = 0.0549D;
		// Eccentric anomaly (deg)
		double eDegrees = mDegrees + (180D / Math.PI) * e * Math.sin(mRadians) * (1D + e * Math.cos(mRadians));
		double eAnomalyRadians = SunCalc.toRadians(eDegrees);
		// One Newton step on E - e sin E = M starting from the first estimate.
		double eFine = eDegrees - (eDegrees - ((180D / Math.PI) * e * Math.sin(eAnomalyRadians)) - mDegrees)
				/ (1D - e * Math.cos(eAnomalyRadians));
		double eFineRadians = SunCalc.toRadians(eFine);
		
		// Mean distance ( Earth radii )
		double a = 60.2666D;
		double b = a * (Math.sqrt(1D - e * e));
		
		double xv = a * (Math.cos(eFineRadians) - e);
		double yv = b * Math.sin(eFineRadians);
		double v = Math.atan2(yv, xv);
		double r = Math.sqrt(xv * xv + yv * yv);
		
		// Moon's position in ecliptic plane
		double x = r * (Math.cos(n) * Math.cos(v + w) - Math.sin(n) * Math.sin(v + w) * Math.cos(i)); 
		double y = r * (Math.sin(n) * Math.cos(v + w) + Math.cos(n) * Math.sin(v + w) * Math.cos(i));
		double z = r * (Math.sin(v + w) * Math.sin(i)); 
		
		// Represent in rectangular equatorial coords
		double xequat = x;
		double yequat = y * Math.cos(eRadians) - z * Math.sin(eRadians);
		double zequat = y * Math.sin(eRadians) + z * Math.cos(eRadians );
		
		double ra = Math.atan2(yequat, xequat);
		double dec = Math.atan2(zequat, Math.sqrt(xequat * xequat + yequat * yequat));
		
		// Longitude offset from the time of day and of the year
		double lon = 180D - (dateTime.getHour() * 15D + (dateTime.getMinute() / 60D * 15D) ) - dateTime.getYearProgress() * 360D;
		
		// Declination becomes the latitude; right ascension plus the time-based offset, wrapped
		// into ±180, becomes the longitude.
		return new Coordinates(SunCalc.toDegrees(dec), wrapLongitude(lon + SunCalc.toDegrees(ra)));
	}

	/**
	 * @return Equation of time as a fraction of a day
	 */
	public static double getEquationOfTime(DateTime dateTime){
		int jd = dateTime.getJulianDayNumber();
		
		double mDegrees = (357.5291D + 0.98560028D * (double)(jd - 2451545)) % 360D;
		
		double mRadians = SunCalc.toRadians(mDegrees);
		double lDegrees = 102.9372D + mDegrees + (1.9148D * Math.sin(mRadians)) + (0.02D * Math.sin(2D * mRadians)) + (0.0003D * Math.sin(3D * mRadians));
		double lDegreesWrapped = (180D + lDegrees) % 360D;
		double lRadians = SunCalc.toRadians(lDegreesWrapped);
		
		// The result is a fraction of a day; getSolarNoonLongitude multiplies it by 360 to get
		// degrees.
		return Math.sin(mRadians) * 0.0053D - Math.sin(2D * lRadians) * 0.0069D;
	}
	
	public static double getSolarNoonLongitude(DateTime dateTime){
		double erm = SunCalc.getEquationOfTime(dateTime);
		// Hours from UTC noon, times 15 degrees per hour: at 18:00 with zero correction, 12 - 18 =
		// -6 gives longitude -90.
		double longitude = 12D - (dateTime.getHour() + (double)dateTime.getMinute() / 60D);
		return wrapLongitude(erm * 360D + longitude * 15D); 
	}
	
	public static Coordinates getSunPosition(DateTime dateTime, double obliquity){
		Coordinates r = new Coordinates();
		r.setLongitude(SunCalc.getSolarNoonLongitude(dateTime));
		r.setLatitude(SunCalc.toDegrees(SunCalc.getSolarDeclination(dateTime, obliquity)));
		return r;
	}

	public static double getOffsetMinutes(DateTime dateUtc, Location2 location){
		// Integer division truncates to whole minutes, e.g. 19800000 ms gives 330. A null location
		// gives 0, so times pass through as UTC.
		return location == null? 0D : (double)(location.getOffset(dateUtc.getTime()) / 60 / 1000);
	}
	
	public static DateTime toUtc(DateTime dateTime, Location2 location){
		// The offset is looked up at the instant of the local value itself.
		double offsetMinutes = -getOffsetMinutes(dateTime, location);
		DateTime r = new DateTime(dateTime);
		r.addMinutes(offsetMinutes);
		return r; 
	}
	
	public static double toDegrees(double radians){
		return radians * 180D / Math.PI;
	}
	
	public static double toRadians(double degrees){
		return degrees * Math.PI / 180D;
	}
	
	/**
	 * Loops, so any magnitude is brought back into range, e.g. 540 becomes 180 and -200 becomes
	 * 160.
	 */
	public static double wrapLongitude(double longitude){
		while (longitude < -180)
			longitude += 360;
		while (longitude > 180)
			longitude -= 360;
		return longitude;
	}
	
	/**
	 * The quotient truncates toward zero, so negative values need one extra turn: -30 with limit
	 * 360 gives quotient 0, then -1, and -30 + 360 = 330. Non-negative values below limit are
	 * returned as they are.
	 */
	public static double wrapValue(double value, double limit){
		int quotient = (int)(value / limit);
		if (quotient <= 0) {
			if (!(value < 0))
				return value;
			quotient--;
		}
		value -= quotient * limit;
		return value;
	}
}
