package de.calrovio.simplecrypt.parts;

/**
 * Rotor I of the Enigma I: its wiring over A-Z, notch at Q.
 */
public class EnigmaWI extends Rotor {
	public static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public EnigmaWI() {
		super(ALPHABET.chars().toArray(), "EKMFLGDQVZNTOWYHXUSPAIBRCJ".chars().toArray(), 0,
				new int[] {ALPHABET.indexOf('Q')});
	}
}
