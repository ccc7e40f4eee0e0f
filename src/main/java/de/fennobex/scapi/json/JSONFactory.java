/*
 * Turns any object into a JSON string with a new Jackson ObjectMapper.
 */
package de.fennobex.scapi.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONFactory {
	/**
	 * generates JSON-strings from JSONBeans
	 */
	public static String getJSON(Object _inObj)
	{
	    // Stays empty if serialization fails; the error is only printed.
	    String result = "";
		ObjectMapper mapper = new ObjectMapper();
		try {
			result = mapper.writeValueAsString(_inObj);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
