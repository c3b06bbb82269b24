/*
 * Keeps a process-wide registry of named places, each with region, country, city, a
 * daylight-saving flag, an optional time zone, coordinates and the source it came from.
 * LocationReader fills the registry through register. The static finders and listers scan the one
 * shared list in insertion order. register, findFirstBySource, findLocation and findNearest hold
 * the list's monitor while they run. listTimeZones builds its sorted list of distinct zones from
 * the first call's contents and returns that same list afterwards.
 */
package app.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class Location2 {
	public enum LocationSource {
		DEFINED, CURRENT, USER
	}

	/**
	 * Raw list of Location2 shared by every static method; CURRENT entries sit at the front, all
	 * others in registration order.
	 */
	private static List ALL_LOCATIONS = new ArrayList(290);
	/**
	 * Stays null until the first listTimeZones call fills it; clearAll does not reset it.
	 */
	private static List CACHED_TIME_ZONES = null;
	
	private TimeZone timeZone;
	private boolean usesDaylightTime;
	private String region;
	private String country;
	private String city;
	private Coordinates coordinates;
	private LocationSource source;
	
	public Location2(String region, String country, String city, boolean usesDaylightTime, TimeZone timeZone, double latitude, double longitude, LocationSource source){
		this.region = region;
		this.city = city;
		this.country = country;
		this.usesDaylightTime = usesDaylightTime;
		this.timeZone = timeZone;
		this.coordinates = new Coordinates(latitude, longitude);
		this.source = source;
	}
	
	public static void register(Location2 loc){
		synchronized (ALL_LOCATIONS) {
			// Putting CURRENT entries at index 0 makes the most recently registered one the first
			// hit for findFirstBySource.
			if (loc.getSource() == LocationSource.CURRENT){
				ALL_LOCATIONS.add(0, loc);
			} else{
				ALL_LOCATIONS.add(loc);
			}
		}
	}

	public static void clearAll(){
		ALL_LOCATIONS.clear();
	}

	public static Location2 findFirstBySource(LocationSource source) {
		synchronized (ALL_LOCATIONS) {
			for (Iterator i = ALL_LOCATIONS.iterator(); i.hasNext();) {
				Location2 loc = (Location2) i.next();
				if (loc.source == source) {
					return loc;
				}
			}
			return null;
		}
	}	

	/**
	 * Scans the whole list, so later matches override earlier ones. The first location in the
	 * country is the fallback. With no city, the last daylight-saving location in that country
	 * wins. With a city, the last exact city match wins. For example UK London (DST) then UK
	 * Belfast (DST) with a null city returns Belfast. Returns null when no location has the
	 * country.
	 */
	public static Location2 findLocation(String country, String city){
		
		if (country == null)
			country = "UK";
		
		synchronized (ALL_LOCATIONS) {
			Location2 r = null;
			Iterator i = ALL_LOCATIONS.iterator();

			while (i.hasNext()) {
				Location2 loc = (Location2)i.next();
				
				if (loc.country.equals(country) && r == null){
					/* Default first locations per country if country only provided */
					r = loc;
				}
				if (loc.country.equals(country) && loc.usesDaylightTime && city == null
						|| loc.country.equals(country) && loc.city.equals(city)){
					r = loc;
				}
			}
			
			if (r != null)
				return r;
			
			return null;
		}
	}
	
	public static List listBySource(LocationSource source) {
		List r = new ArrayList();
		
		Iterator i = ALL_LOCATIONS.iterator();

		while (i.hasNext()) {
			Location2 loc = (Location2) i.next();
			
			if (loc.getSource() == source) {
				r.add(loc);
			}
		}

		return r;
	}
	
	/**
	 * Parameters come longitude first. The distance is the squared difference in degrees on a flat
	 * grid, with no wrap at ±180. A location must lie strictly inside bracket; for example bracket
	 * 1 accepts an offset of (0.6, 0.6), since 0.72 < 1. The smallest distance wins, and ties keep
	 * the earlier entry.
	 */
	public static Location2 findNearest(double longitude, double latitude, double bracket){
		
		synchronized (getAllLocations()) {
			Location2 r = null;
			Iterator i = getAllLocations().iterator();

			// Coordinates north and east are +ve
			double smallDistance = -1D;

			while (i.hasNext()) {
				Location2 nextLocation = (Location2) i.next();
				double distance = 
					((nextLocation.coordinates.getLatitude() - latitude)
					* (nextLocation.coordinates.getLatitude() - latitude))
					+ ((nextLocation.getCoordinates().getLongitude() - longitude)
							* (nextLocation.getCoordinates().getLongitude() - longitude));

				if (distance < bracket * bracket) {
					if (smallDistance < 0 || distance < smallDistance) {
						r = nextLocation;
						smallDistance = distance;
					}
				}
			}

			return r;
		}
	}

	public String getFullName(){
		return this.country + " " + this.city;
	}
	
	/**
	 * Returns city names in list order; a city registered twice appears twice.
	 */
	public static List listCitiesInCountry(String country){
		List r = new ArrayList();

		Iterator i = getAllLocations().iterator();

		while (i.hasNext()) {
			Location2 loc = (Location2) i.next();
			if (loc.getCountry().equals(country)) {
				r.add(loc.getCity());
			}
		}

		return r;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public static List getAllLocations() {
		return ALL_LOCATIONS;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}
	
	/**
	 * Unique region:country keys of all locations.
	 */
	public static List listRegionKeys(){
		
		List r = new ArrayList();

		Iterator i = getAllLocations().iterator();

		while (i.hasNext()) {
			Location2 loc = (Location2) i.next();
			String nextKey = loc.getRegion() + ":" + loc.getCountry();
			// contains is a linear search, so each key is kept once, in first-seen order.
			if (!r.contains(nextKey))
				r.add(nextKey);
		}

		return r;
	}

	public static List listRegionKeysBySource(LocationSource source){
		List r = new ArrayList();

		Iterator i = getAllLocations().iterator();

		while (i.hasNext()) {
			Location2 loc = (Location2) i.next();
			
			if (loc.getSource() == source){
				String nextKey = loc.getRegion() + ":" + loc.getCountry();
				if (!r.contains(nextKey))
					r.add(nextKey);
			}
		}

		return r;
	}
	
	/**
	 * A zone is added only when no cached zone is the same object or has the same raw offset and
	 * the same daylight-saving use. The first location's zone stands for each such pair. The
	 * result is sorted by raw offset, then by DST savings.
	 */
	public static List listTimeZones(){
		if (CACHED_TIME_ZONES == null){
			CACHED_TIME_ZONES = new ArrayList();
			for (Iterator i = getAllLocations().iterator(); i.hasNext();){
				Location2 loc = (Location2)i.next();
				if (loc.timeZone != null){
					boolean addOrReplace = true;
					for (Iterator j = CACHED_TIME_ZONES.iterator(); j.hasNext() && addOrReplace;){
						TimeZone zone = (TimeZone)j.next();
						// Becomes false on an identical zone object; once false, the loop
						// condition stops the scan.
						addOrReplace &= loc.timeZone != zone;
						addOrReplace &= loc.timeZone.getRawOffset() != zone.getRawOffset() || loc.timeZone.useDaylightTime() != zone.useDaylightTime();
					}
					if (addOrReplace){
						CACHED_TIME_ZONES.add(loc.timeZone);
					}
				}
			}
			Collections.sort(CACHED_TIME_ZONES, new TimeZones.TimeZoneComparator());
		}

		return CACHED_TIME_ZONES;
	}
	
	public LocationSource getSource(){
		return this.source;
	}
	
	public String getTimeZoneId(){
		return this.timeZone == null? null : this.timeZone.getID();
	}

	/**
	 * Picks the short daylight name when utcTime falls inside daylight time for this zone.
	 */
	public String getTimeZoneName(long utcTime){
		return this.timeZone == null? null : this.timeZone.getDisplayName(this.timeZone.inDaylightTime(new Date(utcTime)), TimeZone.SHORT);
	}
	
	/**
	 * Milliseconds including any daylight shift at that instant; 0 without a zone, so the time is
	 * treated as UTC.
	 */
	public int getOffset(long time){
		return this.timeZone == null? 0 : this.timeZone.getOffset(time);
	}
	
	public int getRawOffset(){
		return this.timeZone == null? 0 : this.timeZone.getRawOffset();
	}
	
	/**
	 * This is the flag from the data line, independent of the zone's own daylight rules.
	 */
	public boolean usesDaylightTime(){
		return this.usesDaylightTime;
	}
	
	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getRegion() {
		return region;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
