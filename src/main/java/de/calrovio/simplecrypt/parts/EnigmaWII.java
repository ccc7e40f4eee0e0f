package de.calrovio.simplecrypt.parts;

/**
 * Rotor II of the Enigma I: its wiring over A-Z, notch at E.
 */
public class EnigmaWII extends Rotor {
	public EnigmaWII() {
		super(EnigmaWI.ALPHABET.chars().toArray(), "AJDKSIRUXBLHWTMCQGZNPYFVOE".chars().toArray(), 0,
				new int[] {EnigmaWI.ALPHABET.indexOf('E')});
	}
}
