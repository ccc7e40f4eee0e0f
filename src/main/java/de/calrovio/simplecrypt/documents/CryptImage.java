/*
 * Hides text and keys inside the payload. Text gets a 7-byte header at the start of the payload:
 * two fixed marker bytes, the hide type at index 2 and the text length as an int at index 3. The
 * hide type then picks the text's offset and spread, and the reader recomputes the same placement
 * from that header. Keys go to a caller-given offset and spread, optionally passphrase-encrypted,
 * with "EOK" appended as terminator.
 */
package de.calrovio.simplecrypt.documents;

import de.calrovio.simplecrypt.exceptions.IllegalConversion;
import de.calrovio.simplecrypt.exceptions.KeyException;
import de.calrovio.simplecrypt.keycrypt.KeyCryptor;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

public abstract class CryptImage extends CryptDoc {
	public String readStringFromImage() throws IllegalConversion {
		String result = "";

		int offset = 7;
		int spread = 1;
		int strLen;
		byte[] buffer = getPayload();

		if (buffer == null || buffer.length < 7) {
			return "EMPTY";
		}
		strLen = ByteArrayTool.getInt(buffer, 3);
		if (strLen < 0 || strLen > buffer.length - 7) {
			return "EMPTY";
		}

		if (buffer[0] == 121 && buffer[1] == ((byte) 241)) {
			switch (buffer[2]) {
				case 0x01:
					offset = 7;
					break;
				case 0x02:
					// Centers the text in the area after the header: a 107-byte payload with
					// strLen 10 gives 100/2 - 5 = 45.
					offset = ((buffer.length - 7) / 2) - (strLen / 2);
					break;
				case 0x03:
					offset = buffer.length - strLen;
					break;
				case 0x04:
					// Spreads the text evenly: 107 bytes and strLen 9 give spread 100/10 = 10, so
					// the bytes come from 7, 17, ..., 87.
					spread = (buffer.length - 7) / (strLen + 1);
					break;
				default:
					return "EMPTY";
			}
			if (offset < 0 || spread < 0
					|| (strLen > 0 && offset + (long) (strLen - 1) * spread >= buffer.length)) {
				return "EMPTY";
			}
			result = ByteArrayTool.peekStringFromByteArray(buffer, offset, strLen, spread);
		} else {
			result = "EMPTY";
		}

		return result;
	}

	public void writeStringToImage(String _text, byte _hideType) throws IllegalConversion {
		// hideTypes:
		// 0x00 = reserved
		// 0x01 = direkt start
		// 0x02 = middle
		// 0x03 = end
		// 0x04 = distributed

		int offset = 7;
		int spread = 1;
		int textLen = _text.getBytes().length;
		byte[] buffer = getPayload();

		// No default: an unknown hide type keeps offset 7 and spread 1 but is still stored, so
		// readStringFromImage later returns "EMPTY" for it.
		switch (_hideType) {
			case 0x01:
				offset = 7;
				break;
			case 0x02:
				offset = ((buffer.length - 7) / 2) - (textLen / 2);
				break;
			case 0x03:
				offset = buffer.length - textLen;
				break;
			case 0x04:
				spread = (buffer.length - 7) / (textLen + 1);
				break;
		}
		buffer[0] = 121;
		buffer[1] = (byte) 241;
		buffer[2] = _hideType;
		ByteArrayTool.putIntToArray(textLen, buffer, 3);

		buffer = ByteArrayTool.pokeByteArrayInByteArray(_text.getBytes(), buffer, offset, spread);
		setPayload(buffer);
	}

	public void writeKeyToImage(byte[] _key, int _offset, int _spread, String _passphrase) throws KeyException {
		try {
			byte[] eok = "EOK".getBytes();
			byte[] thisKey = _key;
			byte[] buffer = getPayload();

			// encrypt the key with the passphrase, if one is given
			if (_passphrase != null) {
				// The key is encrypted before "EOK" is appended, so the terminator itself stays
				// unencrypted.
				thisKey = KeyCryptor.cryptByPassphrase(thisKey, _passphrase);
			}

			thisKey = ByteArrayTool.mergeByteArray(thisKey, eok);
			buffer = ByteArrayTool.pokeByteArrayInByteArray(thisKey, buffer, _offset, _spread);
			setPayload(buffer);
		} catch (IllegalConversion e) {
			throw new KeyException("Error writing Key");
		}
	}

	public byte[] readKeyFromImage(int _offset, int _spread) throws KeyException {
		try {
			return ByteArrayTool.peekByteArrayFromByteArray(getPayload(), "EOK".getBytes(), _offset, _spread);
		} catch (IllegalConversion e) {
			throw new KeyException("Error writing Key");
		}
	}
}
