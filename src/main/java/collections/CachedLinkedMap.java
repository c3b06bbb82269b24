/*
 * Keeps a HashMap from each key to its list node beside the inherited linked list, so node
 * lookups, contains and getEntry use hashing instead of walking the list; put and remove update
 * both structures together.
 */
package collections;

import java.util.HashMap;
import java.util.Map;

public class CachedLinkedMap extends LinkedMap {
	
	private final HashMap map;
	
	public CachedLinkedMap(){
		map = new HashMap();
	}

	public boolean contains(Object key){
		return map.containsKey(key);
	}
	
	@Override
	protected Node findNode(Object key) {
		return (Node) map.get(key);
	}

	@Override
	public Object put(Object key, Object value) {
		Node node = findNode(key);
		Object prevValue;
		if (node != null) {
			prevValue = node.value;
		} else {
			prevValue = null;
			node = addNode(key, value);
			map.put(key, node);
		}
		return prevValue;
	}

	@Override
	public Object remove(Object key) {
		Object rv = super.remove(key);
		// The superclass remove finds the node through the overridden findNode, so the hash entry
		// can be dropped only after it returns.
		map.remove(key);
		return rv;
	}

	// Returns the entry of the given key, or null if the key is absent.
	public Map.Entry getEntry(Object key) {
		if (!contains(key)) {
			return null;
		} else {
			return (Node) map.get(key);
		}
	}
	
}
