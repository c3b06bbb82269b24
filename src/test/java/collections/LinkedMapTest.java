/*
 * Runs the same cases on LinkedMap and on CachedLinkedMap: insertion order, a put that keeps a
 * key's first value, iterators in both directions, and removal while iterators are open. A third
 * test checks CachedLinkedMap's getEntry.
 */
package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LinkedMapTest {

	/**
	 * Drains the iterator, whose items are Map.Entry objects, into a list of their keys.
	 */
	private static List<Object> keys(Iterator it) {
		List<Object> keys = new ArrayList<Object>();
		while (it.hasNext()) {
			keys.add(((Map.Entry) it.next()).getKey());
		}
		return keys;
	}

	private static LinkedMap abcd(LinkedMap map) {
		for (String key : new String[] { "a", "b", "c", "d" }) {
			map.put(key, key.toUpperCase());
		}
		return map;
	}

	@Test
	public void keepsInsertionOrderAndTheFirstValueOfAKey() {
		for (LinkedMap map : new LinkedMap[] { new LinkedMap(), new CachedLinkedMap() }) {
			abcd(map);
			// A put on an existing key returns the old value "B" and leaves it in place; the order
			// is unchanged.
			assertEquals("B", map.put("b", "other"));
			assertEquals(List.of("a", "b", "c", "d"), keys(map.iterator()));
			assertEquals(List.of("d", "c", "b", "a"), keys(map.descendingIterator()));
			assertEquals("B", valueOf(map, "b"));
			assertEquals(4, map.size());
			assertEquals("C", map.remove("c"));
			assertNull(map.remove("c"));
			assertEquals(List.of("a", "b", "d"), keys(map.iterator()));
			assertEquals("d", map.last().getKey());
		}
	}

	/**
	 * Looks the value up by iterating, so it checks the entry that iteration sees.
	 */
	private static Object valueOf(LinkedMap map, Object key) {
		for (Object entry : map) {
			if (((Map.Entry) entry).getKey().equals(key)) {
				return ((Map.Entry) entry).getValue();
			}
		}
		return null;
	}

	@Test
	public void removalDuringIterationMovesTheIteratorsOn() {
		for (LinkedMap map : new LinkedMap[] { new LinkedMap(), new CachedLinkedMap() }) {
			abcd(map);
			Iterator forward = map.iterator();
			Iterator backward = map.descendingIterator();
			LinkedMap.EntryIterator entries = map.entryIterator();
			assertEquals("a", ((Map.Entry) forward.next()).getKey());
			assertEquals("d", ((Map.Entry) backward.next()).getKey());
			assertEquals("a", entries.next().getKey());
			// The forward iterator has passed a and the backward one d; after b and c are removed
			// they give only d and a.
			map.remove("b");
			map.remove("c");
			assertEquals(List.of("d"), keys(forward));
			assertEquals(List.of("a"), keys(backward));
			map.remove("a");
			assertEquals(List.of("d"), keys(entries));
			map.remove("d");
			assertFalse(map.iterator().hasNext());
			// first on an empty map gives null.
			assertNull(map.first());
		}
	}

	@Test
	public void cachedGetEntryGivesTheKeysOwnEntry() {
		// abcd returns the map it was given, so the cast holds.
		CachedLinkedMap map = (CachedLinkedMap) abcd(new CachedLinkedMap());
		assertEquals("c", map.getEntry("c").getKey());
		assertEquals("C", map.getEntry("c").getValue());
		assertEquals("a", map.getEntry("a").getKey());
		map.remove("c");
		assertNull(map.getEntry("c"));
		assertEquals(List.of("a", "b", "d"), keys(map.iterator()));
	}
}
