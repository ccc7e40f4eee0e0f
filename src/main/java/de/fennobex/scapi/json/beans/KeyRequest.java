/*
 * JSON bean that carries only the action string of a key request.
 */
package de.fennobex.scapi.json.beans;

public class KeyRequest extends JSONBean{
	
	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String _action) {
		this.action = _action;
	}
	
}
