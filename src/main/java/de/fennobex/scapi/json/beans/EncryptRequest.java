/*
 * JSON bean for an encryption request that adds plain text or binary input to the fields of
 * CryptRequest.
 */
package de.fennobex.scapi.json.beans;

public class EncryptRequest extends CryptRequest{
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
