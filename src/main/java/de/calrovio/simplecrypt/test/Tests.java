package de.calrovio.simplecrypt.test;

import de.calrovio.simplecrypt.Cryptor;
import de.calrovio.simplecrypt.CustomCryptor;
import de.calrovio.simplecrypt.parts.EnigmaWI;
import de.calrovio.simplecrypt.parts.EnigmaWII;

/**
 * this class holds several test cases. The test cases are using the classes in the test directory
 * to examine behavior of the code.
 *
 */
public class Tests {

	/**
	 * simulate how to use the class EnigmaWI. The main point of this example is not using a pre configured solution
	 * but configuring rotors ourself/manually.
	 * @param _text the text to encode and decode
	 */
	public static final void enigmaCustom(String _text) {
		//start positions of the three rotors
		int[] startPos = new int[]{1, 2, 1};

		//three rotors: EnigmaWI, EnigmaWII, EnigmaWI
		Cryptor cryptor = new CustomCryptor();
		cryptor.putRotor(new EnigmaWI());
		cryptor.putRotor(new EnigmaWII());
		cryptor.putRotor(new EnigmaWI());

		//set to pre-set rotor positions
		cryptor.setRotorPositions(startPos);

		//now test
		TestCryptor.check("enigmaCustom", cryptor, _text);
	}



    public static void main(String[] args) {

		String text1 = "AAAAAA";
		enigmaCustom(text1);
    }

}
