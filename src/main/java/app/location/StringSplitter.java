package app.location;

import java.util.ArrayList;
import java.util.List;

public abstract class StringSplitter {

	/**
	 * The fields between separators in order, empty ones kept: "a,,b" gives "a", "", "b".
	 */
	public static List split(String line, char separator) {
		List fields = new ArrayList();
		int start = 0;
		int end;
		// A separator at the very end still leaves an empty last field: "a," gives "a", "".
		while ((end = line.indexOf(separator, start)) >= 0) {
			fields.add(line.substring(start, end));
			start = end + 1;
		}
		// The tail is always added, so "" gives one empty field and a line without separators
		// gives itself.
		fields.add(line.substring(start));
		return fields;
	}
}
