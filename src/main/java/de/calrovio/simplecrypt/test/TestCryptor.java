package de.calrovio.simplecrypt.test;

import de.calrovio.simplecrypt.Cryptor;

public class TestCryptor {

	/**
	 * generic method for all Cryptor tests. The Cryptor is tested using the Text. One cycle is done.
	 * @param _title the title of the test. Is used for the prompt.
	 * @param _cryptor the cryptor to test
	 * @param _text the text to test
	 */
	public static final void check(String _title,  Cryptor _cryptor, String _text) {
		System.out.println(_title + ": start..");

		//set the rotors to first position
		_cryptor.resetRotorPositions();

		//encode the text
		String encoded = _cryptor.encodeText(_text);

		//reset rotor positions for decoding
		_cryptor.resetRotorPositions();

		//decode the text
		String decoded = _cryptor.decodeText(encoded);

		System.out.println("result: " + (decoded.equals(_text)? "ok":"ERROR"));
		System.out.println(_title + ": DONE.");
	}
	
}
