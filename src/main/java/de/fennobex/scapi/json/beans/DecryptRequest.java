/*
 * JSON bean for a decryption request that adds the ciphertext, as text or binary, to the fields of
 * CryptRequest.
 */
package de.fennobex.scapi.json.beans;

public class DecryptRequest extends CryptRequest{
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
