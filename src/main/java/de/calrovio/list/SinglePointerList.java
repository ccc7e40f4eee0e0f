package de.calrovio.list;

/**
 * A singly linked list of int values.
 */
public class SinglePointerList implements List {
	private ListElement fFirst = null;
	private ListElement fLast = null;
	private int fCount = 0;

	/**
	 * Appends a value at the end of the list.
	 */
	public void add(int _value) {
		ListElement element = new ListElement(_value);
		if (fLast == null) {
			fFirst = element;
		} else {
			fLast.fNext = element;
		}
		fLast = element;
		fCount++;
	}

	/**
	 * Appends each byte of _arr as its unsigned value.
	 */
	public void copyFromArray(byte[] _arr) {
		for (byte b : _arr) {
			add(b & 0xFF);
		}
	}

	@Override
	public int getCount() {
		return fCount;
	}

	@Override
	public ListElement getByIndex(int _idx) {
		if (_idx < 0 || _idx >= fCount) {
			throw new IndexOutOfBoundsException("Index " + _idx + " of " + fCount);
		}
		ListElement element = fFirst;
		for (int i = 0; i < _idx; i++) {
			element = element.fNext;
		}
		return element;
	}

	/**
	 * @return the value at index _idx
	 */
	public int getNextAsIntByIndex(int _idx) {
		return getByIndex(_idx).getValue();
	}

	@Override
	public String getLastAsString() {
		return getByIndex(fCount - 1).getValueAsString();
	}

	/**
	 * Removes the element at index _idx.
	 */
	public void delete(int _idx) {
		ListElement previous = _idx == 0 ? null : getByIndex(_idx - 1);
		ListElement element = getByIndex(_idx);
		if (previous == null) {
			fFirst = element.fNext;
		} else {
			previous.fNext = element.fNext;
		}
		if (element == fLast) {
			fLast = previous;
		}
		fCount--;
	}
}
