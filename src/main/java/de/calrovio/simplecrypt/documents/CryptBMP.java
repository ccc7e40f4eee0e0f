/*
 * Treats a BMP file's raw bytes as the carrier: the payload is read and written at byte offset 54
 * with spread 1 through ByteArrayTool, so the inherited encrypt, decrypt and hiding methods act
 * from there. Loading uses the base whole-file read, which accepts data only when it begins with
 * "BM".
 */
package de.calrovio.simplecrypt.documents;

import de.calrovio.simplecrypt.exceptions.FileIsNotABMP;
import de.calrovio.simplecrypt.exceptions.IllegalType;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.io.IOException;

public class CryptBMP extends CryptImage {

	@Override
	public void setPayload(byte[] _newPayload) {
		int plStart = 0;
		byte[] newBytes = null;
		
		if (getBytes() != null) {
			plStart = 54; 
			newBytes = getBytes();
			ByteArrayTool.pokeByteArrayInByteArray(_newPayload, newBytes, plStart, 1);
			setBytes(newBytes);
		} 
	}

	@Override
	protected boolean isValidBytes(byte[] _bytes) {
		return (ByteArrayTool.equalsAt(_bytes, 0, "BM".getBytes()));
	}

	@Override
	public byte[] getPayload() {
		int plStart = 0;
		
		if (getBytes() == null) {
			return null;
		} else {
			plStart = 54; 
			return ByteArrayTool.peekByteArrayFromByteArray(getBytes(), null, plStart, 1);
		}
		
	}

	@Override
	public void loadFromFile(String _fileName) throws IOException, IllegalType {
		try {
			super.loadFromFile(_fileName);
		} catch (IllegalType se) {
			// Turns the base class's generic type error into one that names the rejected file.
			throw new FileIsNotABMP(_fileName);
		}
	}
	
}
