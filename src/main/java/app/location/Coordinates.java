/*
 * Holds a latitude and longitude in degrees, north and east positive, and renders each as an
 * unsigned two-decimal value with a hemisphere letter. normalize clamps latitude and wraps
 * longitude into range.
 */
package app.location;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** North: +ve, East: +ve */
public class Coordinates {
	private static final DecimalFormat COORD_FORMAT = new DecimalFormat("##0.00");
	private double latitude;
	private double longitude;
	
	public Coordinates(){
		this.latitude = 0D;
		this.longitude = 0D;
	}
	
	public String formatLatitude(){
		// A negative value is shown unsigned with the other letter, e.g. -51.5 gives "51.50S";
		// zero counts as north, "0.00N".
		return COORD_FORMAT.format(latitude >= 0? latitude : -latitude) + (latitude >= 0? "N" : "S");
	}

	public String formatLongitude(){
		return COORD_FORMAT.format(longitude >= 0? longitude : -longitude) + (longitude >= 0? "E" : "W");
	}
	
	public double getLatitude() {
		return this.latitude;	// North = +ve
	}
	
	public double getLongitude() {
		return this.longitude;	// East = +ve
	}
	
	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}
	
	/**
	 * Latitude is clamped to ±90. Longitude is wrapped by a full turn, e.g. 190 gives (370 % 360)
	 * - 180 = -170 and -190 gives (-370 % 360) + 180 = 170.
	 */
	public void normalize(){
		if (getLatitude() < -90D)
			setLatitude(-90D);
		if (getLatitude() > 90D)
			setLatitude(90D);
		if (getLongitude() < -180D)
			setLongitude((getLongitude() - 180D) % 360D + 180D);
		if (getLongitude() > 180D)
			setLongitude((getLongitude() + 180D) % 360D - 180D);
	}

	public Coordinates(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String toString(){
		return formatLatitude() + ", " + formatLongitude();
	}
	
}
