package de.calrovio.list;

/**
 * One element of a SinglePointerList: an int value and the pointer to the next element.
 */
public class ListElement {
	private int fValue;
	ListElement fNext = null;

	ListElement(int _value) {
		fValue = _value;
	}

	int getValue() {
		return fValue;
	}

	public String getValueAsString() {
		return Integer.toString(fValue);
	}
}
