/*
 * JSON bean returned for a decryption that adds plain text and binary result fields to the status
 * fields of ResponseBody.
 */
package de.fennobex.scapi.json.beans;

public class DecryptResponse extends ResponseBody{
	
	private String plainText;
	private String plainBinary;
	
	public String getPlainText() {
		return plainText;
	}
	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}
	public String getPlainBinary() {
		return plainBinary;
	}
	public void setPlainBinary(String plainBinary) {
		this.plainBinary = plainBinary;
	}
}
