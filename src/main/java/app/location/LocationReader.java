/*
 * Parses comma-separated location lines and registers each one in Location2 under the source given
 * to the constructor. Each line holds region, country, city, daylight flag, zone id, latitude and
 * longitude. Lines whose region contains '#' are skipped. Lines with an unknown zone are still
 * kept, with a logged notice.
 */
package app.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import app.location.Location2.LocationSource;

public class LocationReader {
	private static final Logger LOG = Logger.getLogger(
			LocationReader.class.getName());

	private LocationSource source;
	
	public LocationReader(LocationSource source){
		this.source = source;
	}
	
	private Location2 parseLine(String line) {
		List values = StringSplitter.split(line, ',');
		int i = 0;
		String region = (String) values.get(i++);
		// The '#' check uses the region field only and runs before the other fields are parsed, so
		// a commented line needs no other fields.
		if (region.indexOf('#') >= 0){
			// Ignore
			return null;	
		}
		String country = (String) values.get(i++);
		String city = (String) values.get(i++);
		// Any positive integer means true, e.g. "1"; "0" is false. A non-numeric value throws
		// NumberFormatException, which the IOException handler in readLocations does not catch.
		boolean usesDaylightTime = 
				Integer.parseInt(((String)values.get(i++)).trim()) > 0; 
		// findTimeZone gives null for unknown ids and for GMT, so such a location carries no zone
		// and a zero offset.
		TimeZone timeZone = TimeZones.findTimeZone(((String)values.get(i++)).trim());
		double latitude = Double.valueOf((String) values.get(i++));
		double longitude = Double.valueOf((String) values.get(i++));

		if (timeZone == null)
			LOG.info("Warning: Cannot lookup timezone: " + line);

		if (country == null || city == null){
			LOG.warning("Warning: Cannot parse location: " + line);
			// Ignore
			return null;
		}
		
		return new Location2(
				region,
				country,
				city,	
				usesDaylightTime,
				timeZone,
				latitude,
				longitude,
				this.source);
	}

	
	/**
	 * Reads to end of stream, parsing and registering line by line, so the entries before a
	 * failure stay registered. The count logged covers only registered locations.
	 */
	public void readLocations(InputStream in){
		String line = null;
		
		final long START_READ_TIME = System.currentTimeMillis();

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));
		
		int numLines = 0;

		try {
			do {
				line = reader.readLine();

				if (line != null) {

					Location2 nextLoc = parseLine(line);
					
					if (nextLoc != null) {
						Location2.register(nextLoc);
						numLines++;
					}
				}
			} while (line != null);
			
			// Closing the reader closes the caller's stream as well.
			reader.close();

			final long END_READ_TIME = System.currentTimeMillis();
			
			LOG.info("Daylight read " + numLines + " locations in " + (END_READ_TIME - START_READ_TIME)
					+ "ms");
		} catch (IOException ioe) {
			// Logs the last line read, which on a read failure is the line before the one that
			// failed.
			LOG.warning("Unable to parse location data: " + line);
		}
	}
}
