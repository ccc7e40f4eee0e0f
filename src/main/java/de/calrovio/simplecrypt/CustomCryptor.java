package de.calrovio.simplecrypt;

/**
 * The Cryptor built from the rotors that the caller puts in.
 */
public class CustomCryptor extends Cryptor {
}
