package de.calrovio.list;

/**
 * A list of int values, read by index.
 */
public interface List {

	public int getCount();

	public ListElement getByIndex(int _idx);

	public String getLastAsString();
}
