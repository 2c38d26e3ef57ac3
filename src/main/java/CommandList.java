/*
 * Wraps a Vector and forwards every call to it: add and append both append, get and elementAt both
 * read by index, and later indexes shift down by one after remove.
 */
import java.util.Vector;

/**
 * The toolkit's growable list (of commands, components or text lines) over a Vector.
 */
public class CommandList {
	private Vector items;

	public CommandList() {
		items = new Vector();
	}

	public CommandList(int capacity) {
		items = new Vector(capacity);
	}

	public void add(Object o) {
		items.addElement(o);
	}

	public void append(Object o) {
		items.addElement(o);
	}

	/**
	 * The index may equal size() to append; the element there and those after it move up by one.
	 */
	public void insert(int index, Object o) {
		items.insertElementAt(o, index);
	}

	public void remove(int index) {
		items.removeElementAt(index);
	}

	public Object get(int index) {
		return items.elementAt(index);
	}

	public Object elementAt(int index) {
		return items.elementAt(index);
	}

	public int size() {
		return items.size();
	}

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

	/**
	 * copyInto fills the caller's array from index 0, so it must hold at least size() elements or
	 * Vector throws.
	 */
	public Object[] toArray(Object[] array) {
		items.copyInto(array);
		return array;
	}

	public void clear() {
		items.removeAllElements();
	}
}
