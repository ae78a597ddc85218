/*
 * A last-in-first-out object stack backed by a Vector, with push, pop and clear each locking on
 * that Vector.
 */
package unnamed;

import java.util.Vector;

public final class ObjectStack {
	private Vector items = new Vector();

	public final void push(Object obj) {
		synchronized (items) {
			items.addElement(obj);
		}
	}

	public final Object pop() {
		synchronized (items) {
			// Checking the size and removing under one lock means two threads never pop the same
			// top element. An empty stack returns null, just as a pushed null would.
			if (items.size() > 0) {
				Object obj = items.elementAt(items.size() - 1);
				items.removeElementAt(items.size() - 1);
				return obj;
			} else {
				return null;
			}
		}
	}

	public final boolean isEmpty() {
		// Another thread may push or pop before the caller acts on this result.
		if (items.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void clear() {
		synchronized (items) {
			items.removeAllElements();
		}
	}
}
