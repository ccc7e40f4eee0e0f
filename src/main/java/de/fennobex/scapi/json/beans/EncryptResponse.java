/*
 * JSON bean returned for an encryption that adds cipher text and binary result fields to the
 * status and error fields of ResponseBody.
 */
package de.fennobex.scapi.json.beans;

public class EncryptResponse extends ResponseBody{
	
	private String cipherText;
	private String cipherBinary;
	
	public String getCipherText() {
		return cipherText;
	}
	public void setCipherText(String cipherText) {
		this.cipherText = cipherText;
	}
	public String getCipherBinary() {
		return cipherBinary;
	}
	public void setCipherBinary(String cipherBinary) {
		this.cipherBinary = cipherBinary;
	}

}
