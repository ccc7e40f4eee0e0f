package de.calrovio.simplecrypt.parts;

import java.util.Arrays;

/**
 * One rotor: a clear alphabet, an encoded alphabet (a permutation of the clear one), a start
 * position, the current position and notches. Symbols are int values: characters for text,
 * unsigned byte values for binary data.
 */
public class Rotor {
	private final int[] fClear;
	private final int[] fEncoded;
	/** index of each symbol in fClear, -1 for symbols outside the alphabet */
	private final int[] fClearIndex;
	private final int[] fEncodedIndex;
	private final boolean[] fNotch;
	private int fStartPos = 0;
	private int fPosition = 0;

	/**
	 * @param _notches the positions that move the next rotor on when this rotor reaches them
	 */
	public Rotor(int[] _clear, int[] _encoded, int _startPos, int[] _notches) {
		fClear = _clear;
		fEncoded = _encoded;
		fClearIndex = indexOf(_clear);
		fEncodedIndex = indexOf(_encoded);
		fNotch = new boolean[_clear.length];
		for (int notch : _notches) {
			fNotch[notch % _clear.length] = true;
		}
		setStartPosition(_startPos);
	}

	private static int[] indexOf(int[] _alphabet) {
		int[] result = new int[Arrays.stream(_alphabet).max().orElse(0) + 1];
		Arrays.fill(result, -1);
		for (int i = 0; i < _alphabet.length; i++) {
			result[_alphabet[i]] = i;
		}
		return result;
	}

	/**
	 * Sets the position that reset returns to, and moves the rotor there.
	 */
	public void setStartPosition(int _startPos) {
		fStartPos = Math.floorMod(_startPos, fClear.length);
		reset();
	}

	public void reset() {
		fPosition = fStartPos;
	}

	/**
	 * Moves the rotor on one position.
	 * @return true if it reached a notch, so the next rotor moves on too
	 */
	public boolean step() {
		fPosition = (fPosition + 1) % fClear.length;
		return fNotch[fPosition];
	}

	public boolean knows(int _symbol) {
		return _symbol < fClearIndex.length && fClearIndex[_symbol] >= 0;
	}

	/**
	 * The symbol's index in the clear alphabet plus the position picks the encoded symbol.
	 */
	public int encode(int _symbol) {
		return fEncoded[(fClearIndex[_symbol] + fPosition) % fClear.length];
	}

	public int decode(int _symbol) {
		return fClear[Math.floorMod(fEncodedIndex[_symbol] - fPosition, fClear.length)];
	}
}
