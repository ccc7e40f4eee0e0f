/*
 * Response bean that adds a key string to the status fields of ResponseBody.
 */
package de.fennobex.scapi.json.beans;

public class KeyResponseGet extends ResponseBody{
	
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String _key) {
		this.key = _key;
	}

}
