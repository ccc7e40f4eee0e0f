package de.fennobex.scapi.json.beans;

public class JSONBean {
	/**
	 * Parent class for each bean that is exchanged as JSON
	 */
	public JSONBean() {}
}
