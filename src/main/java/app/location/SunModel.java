/*
 * Keeps a UTC time, the matching local time for the chosen location, and the sun and moon
 * positions for that instant. Each time change recomputes the sun first, then the moon from it,
 * then whichever of UTC or local time was not given. setLocation only copies the location's
 * coordinates into locationPoint. The local time and positions change on the next call to
 * setDateTime, setLocalTime or advanceMinutes, so set the location before the time.
 */
package app.location;

public class SunModel {
	/** UTC time. */
	private DateTime dateTime;
	private DateTime localTime;
	private Location2 location;
	private Coordinates locationPoint;
	private Coordinates sunPosition;
	private Coordinates moonPosition;
	
	private double defaultObliquity = 23.45D;
	private double defaultHorizonAngle = -0.83D;
	private double defaultTwilightAngle = -6D;	/**Civil Twilight */
	private double obliquity = defaultObliquity;
	private double horizonAngle = defaultHorizonAngle;
	private double twilightAngle = defaultTwilightAngle;	
	
	public SunModel(){
		// With no location yet, the current time is used and local time equals UTC.
		this.setDateTime(null);
	}

	/**
	 * addMinutes replaces the Date inside the held DateTime, so a DateTime passed to setDateTime
	 * is advanced too.
	 */
	public void advanceMinutes(double offset){
		dateTime.addMinutes(offset);
		sunPosition = SunCalc.getSunPosition(dateTime, obliquity);
		moonPosition = SunCalc.getMoonPosition(dateTime, sunPosition, obliquity);
		localTime = SunCalc.toLocalTime(dateTime, location);
	}

	public DateTime getLocalTime(){
		return localTime;
	}

	public Location2 getLocation(){
		return location;
	}
	
	public Coordinates getMoonPosition(){
		return moonPosition;
	}
	
	public double getObliquity(){
		return obliquity;
	}
	
	public double getHorizonAngle(){
		return horizonAngle;
	}
	
	public Coordinates getSunPosition(){
		return sunPosition;
	}
	
	public double getTwilightAngle(){
		return twilightAngle;
	}

	/** @return UTC time */
	public DateTime getDateTime() {
		return this.dateTime;
	}
	
	/**
	 * A null location leaves the previous point, or (0, 0) the first time.
	 */
	public void refreshLocationPoint(){
		if (locationPoint == null){
			locationPoint = new Coordinates();
		}
		if (location != null){
			locationPoint.setLatitude(location.getCoordinates().getLatitude());
			locationPoint.setLongitude(location.getCoordinates().getLongitude());
		}
	}
	
	public void setLocation(Location2 value) {
		this.location = value;
		this.refreshLocationPoint();
	}

	/** @param local time */
	public void setLocalTime(DateTime dateTime) {
		if (dateTime == null)
			this.localTime = new DateTime(false);
		else
			this.localTime = dateTime;
		// Converts with the current location; with none the local value is taken as UTC.
		this.dateTime = SunCalc.toUtc(this.localTime, this.location);
		this.sunPosition = SunCalc.getSunPosition(this.dateTime, this.obliquity);
		this.moonPosition = SunCalc.getMoonPosition(this.dateTime, this.sunPosition, this.obliquity);
	}

	public void setObliquity(double value) {
		this.obliquity = value;
	}

	public void setHorizonAngle(double value) {
		this.horizonAngle = value;
	}

	public void setTwilightAngle(double value) {
		twilightAngle = value;
	}

	/** @param timeBasis - assumed UTC */
	public void setDateTime(DateTime timeBasis) {
		if (timeBasis == null)
			this.dateTime = new DateTime(true);
		else
			this.dateTime = timeBasis;
		this.localTime = SunCalc.toLocalTime(this.dateTime, this.location);
		
		this.sunPosition = SunCalc.getSunPosition(this.dateTime, this.obliquity);
		this.moonPosition = SunCalc.getMoonPosition(this.dateTime, this.sunPosition, this.obliquity);
	}
	
	
}
