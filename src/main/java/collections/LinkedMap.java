/*
 * Keeps key-value entries in a doubly linked list in insertion order, with head, tail and count
 * shared by every method. Each iterator handed out is registered in a WeakHashMap. Before remove
 * unlinks a node, it notifies every registered iterator through RemovalListener, so each iterator
 * can move its cursor or end point off that node.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {

    /**
     * Callback the map runs on each registered iterator just before a node is unlinked, while the
     * node's prev and next links still point at its neighbours.
     */
    public static abstract class RemovalListener {
		abstract void onRemove(Node node);
	}

	/**
	 * Swaps prev and next so the shared NodeIterator stepping walks from tail toward head.
	 */
	private static class DescendingIterator extends NodeIterator {

		DescendingIterator(Node start, Node stop) {
			super(start, stop);
		}

		@Override
		Node previousOf(Node node) {
			return node.next;
		}

		@Override
		Node nextOf(Node node) {
			return node.prev;
		}
	}

	static class ForwardIterator extends NodeIterator {

		ForwardIterator(Node start, Node stop) {
			super(start, stop);
		}

		@Override
		Node previousOf(Node node) {
			return node.prev;
		}

		@Override
		Node nextOf(Node node) {
			return node.next;
		}
	}

	/**
	 * Key and value are fixed, and equals and hashCode use both, so each must be non-null for
	 * those calls.
	 */
	static class Node implements Map.Entry {
		Node next;
		Node prev;
		final Object key;
		final Object value;

		Node(Object key, Object value){
			this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof Node)) {
				return false;
			} else {
				Node other = (Node) o;
				return this.key.equals(other.key) && this.value.equals(other.value);
			}
		}

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			return key.hashCode() ^ value.hashCode();
		}

		public Object setValue(Object newValue) {
			throw new UnsupportedOperationException("An entry modification is not supported");
		}

		@Override
        public String toString() {
            return key + "=" + value;
        }
	}

	/**
	 * While first is true, next has not been called yet; after that, cursor is the entry last
	 * returned.
	 */
	public class EntryIterator extends RemovalListener implements Iterator {
		
		private Node cursor;
		private boolean first = true;

		EntryIterator() {
		}

		@Override
		void onRemove(Node node) {
			// Stepping back to the predecessor makes the following next return the removed node's
			// successor. If there is no predecessor, first is reset so that next starts again at
			// head.
			if (node == cursor) {
				cursor = cursor.prev;
				first = cursor == null;
			}
		}

		public Map.Entry next() {
			if (first) {
				first = false;
				cursor = head;
			} else {
				cursor = (cursor != null) ? cursor.next : null;
			}
			return cursor;
		}

		public boolean hasNext() {
			if (first) {
				return head != null;
			} else {
				return (cursor != null) && (cursor.next != null);
			}
		}
	}

	/**
	 * current is the node next will return and end is the last node to return; advance yields null
	 * once current reaches end.
	 */
	private static abstract class NodeIterator extends RemovalListener implements Iterator {
		
		Node end;
		Node current;

		NodeIterator(Node start, Node stop) {
			this.end = stop;
			this.current = start;
		}

		private Node advance() {
			Node node  = current;
			if ((node == end) || (end == null)) {
				return null;
			}
			return nextOf(node);
		}

		abstract Node nextOf(Node node);

		abstract Node previousOf(Node node);

		public void onRemove(Node node) {
			// When the removed node is both current and end, it was the only node left to return,
			// so iteration ends.
			if ((end == node) && (node == current)) {
				end = current = null;
			}
			if (end == node) {
				end = previousOf(end);
			}
			if (current == node) {
				current = advance();
			}
		}

		public Map.Entry next() {
			Map.Entry node = current;
			current = advance();
			return node;
		}

		public boolean hasNext() {
			return current != null;
		}
	}

	// head == null if and only if tail == null
	Node head;
	private Node tail;

	/**
	 * Keys are the iterators handed out and values are unused; weak keys let an abandoned iterator
	 * be collected without unregistering.
	 */
	private final WeakHashMap iterators = new WeakHashMap();

	private int count = 0;

	public Map.Entry first() {
        return head;
    }

	public Iterator descendingIterator(){
		Iterator it = new DescendingIterator(this.tail, this.head);
		iterators.put(it, Boolean.FALSE);
		return it;
   	}

	/**
	 * Linear scan from head that returns the first node whose key equals the argument, or null
	 * when none does.
	 */
	protected Node findNode(Object key) {
		Node node = head;
		while (node != null) {
			if (node.key.equals(key)) {
				break;
			}
			node = node.next;
		}
		return node;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} 
		if (!(obj instanceof LinkedMap)) {
			return false;
		}
		LinkedMap other = (LinkedMap) obj;
		if (this.size() != other.size()) {
			return false;
		} else {
			Iterator meIt = iterator();
			Iterator otherIt = other.iterator();
			// Entries are compared pairwise in list order, so the same entries in a different
			// order make the maps unequal.
			while (meIt.hasNext() && otherIt.hasNext()) {
				Map.Entry me = (Map.Entry) meIt.next();
				Object otherMe = otherIt.next();
				if ((me == null) && (otherMe != null)) {
					return false;
				}
				if ((me != null) && !me.equals(otherMe)) {
					return false;
				}
			}
			return !meIt.hasNext() && !otherIt.hasNext();
		}
	}

    public EntryIterator entryIterator() {
		EntryIterator it = new EntryIterator();
		iterators.put(it, Boolean.FALSE);
		return it;
	}

    public Map.Entry last() {
        return tail;
    }

	@Override
	public int hashCode() {
		int rv = 0;
		// Summing entry hashes makes equal maps hash alike.
		for (Map.Entry entry : (Iterable<Map.Entry>) this) {
			rv += entry.hashCode();
		}
		return rv;
	}

	/**
	 * Appends at the tail without checking for the key; put checks first.
	 */
	Node addNode(Object key, Object value) {
		Node node = new Node(key, value);
		count++;
		if (tail == null) {
			head = node;
			tail = node;
		} else {
			tail.next = node;
			node.prev = tail;
			tail = node;
		}
		return node;
	}

	public Iterator iterator(){
		Iterator it = new ForwardIterator(this.head, this.tail);
		iterators.put(it, Boolean.FALSE);
		return it;
	}

	/**
	 * For an existing key the old value is returned and the node is left unchanged; a new key
	 * returns null.
	 */
	public Object put(Object key, Object value) {
		Object rv = null;
		Node node = findNode(key);
		if (node != null) {
			rv = node.value;
		} else {
			addNode(key, value);
		}
		return rv;
	}

	public Object remove(Object key) {
		Node curr = findNode(key);
		if (curr == null) {
			return null;
		}
		this.count--;
		// Listeners run before unlinking so they can still follow curr's links to its neighbours.
		if (!iterators.isEmpty()) {
			Iterator it = iterators.keySet().iterator();
			while (it.hasNext()) {
				((RemovalListener) it.next()).onRemove(curr);
			}
		}
		Node bw = curr.prev;
		if (bw != null) {
			bw.next = curr.next;
		} else {
			head = curr.next;
		}
		Node fw = curr.next;
		if (fw != null) {
			fw.prev = bw;
		} else {
			tail = bw;
		}
		curr.next = null;
		curr.prev = null;
		return curr.value;
	}

	public int size() {
		return this.count;
	}
	
	/**
	 * Formats like [a=1, b=2]; an empty map gives [].
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		Iterator it = iterator();
        boolean hasNext = it.hasNext();
        while (hasNext) {
            Map.Entry entry = (Map.Entry) it.next();
            builder.append(entry.toString());
            hasNext = it.hasNext();
            if (hasNext) {
                builder.append(", ");
            }
        }
        builder.append("]");
		return builder.toString();
	}

}
