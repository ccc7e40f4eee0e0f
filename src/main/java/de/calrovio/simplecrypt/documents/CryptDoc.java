/*
 * Keeps a file's raw bytes and exposes a format-specific payload region inside them. Subclasses
 * define where the payload lives and which data is acceptable. Encrypting and decrypting read the
 * payload, pass it through the BinaryCryptor and write the result back. Loading reads the entire
 * file and keeps it only when isValidBytes accepts it, otherwise it throws IllegalType.
 */
package de.calrovio.simplecrypt.documents;

import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.exceptions.DecryptException;
import de.calrovio.simplecrypt.exceptions.EncryptExeption;
import de.calrovio.simplecrypt.exceptions.IllegalConversion;
import de.calrovio.simplecrypt.exceptions.IllegalType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class CryptDoc {
	private byte[] fRawBytes = null;

	protected abstract void setPayload(byte[] _newPayload) throws IllegalConversion;

	protected abstract boolean isValidBytes(byte[] _bytes);

	public abstract byte[] getPayload() throws IllegalConversion;

	public byte[] getBytes() {
		return fRawBytes;
	}

	public void setBytes(byte[] _newBytes) {
		fRawBytes = _newBytes;
	}

	public void encrytPayload(BinaryCryptor _cryptor) throws EncryptExeption {
		try {
			// An IllegalConversion from either accessor becomes EncryptExeption, without the
			// original exception as cause.
			setPayload(_cryptor.encodeBytes(getPayload()));
		} catch (IllegalConversion e) {
			throw new EncryptExeption("Error setting Payload");
		}
	}

	public void decrytPayload(BinaryCryptor _cryptor) throws DecryptException {
		try {
			setPayload(_cryptor.decodeBytes(getPayload()));
		} catch (IllegalConversion e) {
			throw new DecryptException("Error setting Payload");
		}
	}

	public void loadFromFile(String _fileName) throws IOException, IllegalType {
		File myFile = new File(_fileName);
		// The file length is cast to int, so the whole file must fit into one array.
		byte[] buffer = new byte[(int) myFile.length()];
		FileInputStream in = new FileInputStream(_fileName);

		try {
			in.read(buffer);
		} finally {
			in.close();
		}

		if (isValidBytes(buffer)) {
			fRawBytes = buffer;
		} else {
			throw new IllegalType("");
		}

	}

	public void saveToFile(String _fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(_fileName);

		try {
			// Goes through getBytes, so a subclass that overrides getBytes decides what is saved.
			out.write(getBytes());
		} finally {
			out.close();
		}
	}
}
