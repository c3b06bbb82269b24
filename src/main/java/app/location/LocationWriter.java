/*
 * Writes locations one per line in the comma-separated layout that LocationReader parses. Country
 * and city have quotes and commas replaced by spaces so that each record splits into the same
 * seven fields. Any exception is logged rather than thrown.
 */
package app.location;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationWriter {
	private static final Logger LOG = 
			Logger.getLogger(LocationWriter.class.getName());
	
	private String sanitize(String in){
		if (in.indexOf('"') >= 0) in = in.replace('"', ' ');
		if (in.indexOf(',') >= 0) in = in.replace(',', ' ');
		return in;
	}
		
	private void writeLocation(PrintWriter writer, Location2 location){
		// region,country,city,usesDaylightTime,tziden,latitude,longitude
		writer.write(location.getRegion());
		writer.write(",");
		writer.write(sanitize(location.getCountry()));
		writer.write(",");
		writer.write(sanitize(location.getCity()));
		writer.write(",");
		writer.write(location.usesDaylightTime()? "1" : "0");
		writer.write(",");
		writer.write(String.valueOf(location.getTimeZoneId()));	// "null" reads back as no zone
		writer.write(",");
		// String.valueOf keeps full double precision, e.g. 51.5 writes "51.5", which
		// Double.valueOf reads back unchanged.
		writer.write(String.valueOf(location.getCoordinates().getLatitude()));
		writer.write(",");
		writer.write(String.valueOf(location.getCoordinates().getLongitude()));
		writer.write("\n");
	}
	
	public void writeLocations(OutputStream os, List locations) {
		try {
			PrintWriter writer = new PrintWriter(os, true);
			int count = 0;
			try {
				// count rises only after writeLocation returns, so it equals the number of lines
				// written.
				for (Iterator i = locations.iterator(); i.hasNext(); count++){
					writeLocation(writer, (Location2)i.next());
				}
			} finally {
				// Closing the writer also closes the caller's stream.
				writer.close();	// (auto flush)
			}

			LOG.info("Daylight saved " + count +" locations");
		} catch (Exception ex){
			LOG.log(Level.WARNING, "Error saving location data", ex);
		}
	}
}
