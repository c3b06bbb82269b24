/*
 * Tests, through the static Location2 registry, the reading of the bundled and user location files
 * and the writing of user locations. Also checks offset formatting, SunModel's conversion between
 * local and UTC time, and DateTime's year progress. The registry is static and cleared before each
 * test.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import app.location.Location2.LocationSource;

public class LocationFilesTest {

	@Before
	public void clear() {
		// Counts of locations then start from zero in every test.
		Location2.clearAll();
	}

	private static void read(LocationSource source, String text) {
		new LocationReader(source).readLocations(new ByteArrayInputStream(text.getBytes()));
	}

	@Test
	public void bundledAndUserLinesParseAndCommentsAreSkipped() throws Exception {
		// The path is relative to the working directory, so the test has to run from the module
		// root.
		new LocationReader(LocationSource.DEFINED).readLocations(new FileInputStream("src/main/res/raw/location"));
		int bundled = Location2.getAllLocations().size();
		assertTrue(bundled >= 50);
		// Lines starting with # are skipped, even one shaped like a record, so only Home is added
		// and Old/Gone is not found.
		read(LocationSource.USER, "# saved places\n#X,Old,Gone,0,UTC,1,1\nCA,Canada,Home,1,America/St_Johns,47.5,-52.7\n");
		assertEquals(bundled + 1, Location2.getAllLocations().size());

		Location2 home = Location2.findLocation("Canada", "Home");
		assertEquals(LocationSource.USER, home.getSource());
		assertEquals("America/St_Johns", home.getTimeZoneId());
		assertTrue(home.usesDaylightTime());
		assertEquals(-52.7, home.getCoordinates().getLongitude(), 0);
		assertNull(Location2.findLocation("Old", "Gone"));
		// With a null country and city, the lookup gives the location whose city is London.
		assertEquals("London", Location2.findLocation(null, null).getCity());
		assertEquals("Greenwich", Location2.findLocation("UK", "Greenwich").getCity());
	}

	@Test
	public void userLocationsAreWrittenAndReadBack() {
		// The comma and the quotes in the city come back as spaces: `Home, "sweet"` reads as "Home
		// sweet ", with comma, space and quote giving three spaces and the closing quote a
		// trailing one.
		Location2.register(new Location2("FR", "France", "Home, \"sweet\"", false,
				TimeZone.getTimeZone("Europe/Paris"), 48.5, 2.25, LocationSource.USER));
		Location2.register(new Location2("XX", "Nowhere", "Hut", false, null, 1, 2, LocationSource.USER));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new LocationWriter().writeLocations(out, Location2.listBySource(LocationSource.USER));
		Location2.clearAll();

		read(LocationSource.USER, out.toString());
		List<Location2> read = Location2.listBySource(LocationSource.USER);
		assertEquals(2, read.size());
		// A null time zone is written and read back as null.
		assertNull(Location2.findLocation("Nowhere", "Hut").getTimeZoneId());
		assertEquals("Home   sweet ", read.get(0).getCity());
		assertEquals("Europe/Paris", read.get(0).getTimeZoneId());
		assertEquals(48.5, read.get(0).getCoordinates().getLatitude(), 0);
		assertEquals(2.25, read.get(0).getCoordinates().getLongitude(), 0);
	}

	@Test
	public void offsetsPrintWithOneSign() {
		// -(3×60+30)×60000 = -12,600,000 ms prints as "-3:30"; zero gets a plus sign.
		assertEquals("-3:30", TimeZones.formatOffset(-(3 * 60 + 30) * 60000));
		assertEquals("+5:45", TimeZones.formatOffset((5 * 60 + 45) * 60000));
		assertEquals("+0:00", TimeZones.formatOffset(0));
	}

	@Test
	public void localTimeSetIsTheLocalTimeRead() {
		SunModel model = new SunModel();
		model.setLocation(new Location2("JP", "Japan", "Tokyo", false,
				TimeZone.getTimeZone("Asia/Tokyo"), 35.68, 139.69, LocationSource.DEFINED));
		DateTime local = new DateTime(2026, 5, 21, 12, 0);
		model.setLocalTime(local);
		assertEquals(local.getTime(), model.getLocalTime().getTime());
		// Tokyo is 9 hours ahead, so UTC is the local time minus 9 × 3,600,000 ms.
		assertEquals(local.getTime() - 9 * 3600000L, model.getDateTime().getTime());

		// With null, the model picks its own time but still keeps local and UTC 9 hours apart.
		model.setLocalTime(null);
		assertEquals(model.getLocalTime().getTime() - 9 * 3600000L, model.getDateTime().getTime());
	}

	@Test
	public void theYearProgressCountsFromTheLast21March() {
		// Progress is minutes since the last 21 March over 525,600 (365 days). 25 March 06:00 is 4
		// days and 360 minutes in; 10 March falls before 21 March, so it counts 354 days from the
		// year before.
		assertEquals((4 * 1440 + 360) / 525600.0, new DateTime(2026, 2, 25, 6, 0).getYearProgress(), 1e-9);
		assertEquals((354 * 1440 + 360) / 525600.0, new DateTime(2026, 2, 10, 6, 0).getYearProgress(), 1e-9);
	}
}
