package de.calrovio.simplecrypt;

import de.calrovio.simplecrypt.parts.Rotor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * A rotor cipher. A symbol goes forward through the rotors in turn to be encoded, and backward
 * through them in reverse order to be decoded. After each symbol the first rotor moves on; a rotor
 * that reaches a notch moves the next one on. Symbols outside the rotors' alphabet pass unchanged.
 */
public abstract class Cryptor {
	private final List<Rotor> fRotors = new ArrayList<>();

	public void putRotor(Rotor _rotor) {
		fRotors.add(_rotor);
	}

	/**
	 * Sets the positions, in rotor order, that resetRotorPositions returns to.
	 */
	public void setRotorPositions(int[] _positions) {
		for (int i = 0; i < _positions.length; i++) {
			fRotors.get(i).setStartPosition(_positions[i]);
		}
	}

	public void resetRotorPositions() {
		for (Rotor rotor : fRotors) {
			rotor.reset();
		}
	}

	public String encodeText(String _text) {
		return codeText(_text, this::encodeSymbol);
	}

	public String decodeText(String _text) {
		return codeText(_text, this::decodeSymbol);
	}

	private static String codeText(String _text, IntUnaryOperator _coder) {
		StringBuilder result = new StringBuilder(_text.length());
		for (char thisChar : _text.toCharArray()) {
			result.append((char) _coder.applyAsInt(thisChar));
		}
		return result.toString();
	}

	protected int encodeSymbol(int _symbol) {
		if (!fRotors.get(0).knows(_symbol)) {
			return _symbol;
		}
		int result = _symbol;
		for (Rotor rotor : fRotors) {
			result = rotor.encode(result);
		}
		stepRotors();
		return result;
	}

	protected int decodeSymbol(int _symbol) {
		if (!fRotors.get(0).knows(_symbol)) {
			return _symbol;
		}
		int result = _symbol;
		for (int i = fRotors.size() - 1; i >= 0; i--) {
			result = fRotors.get(i).decode(result);
		}
		stepRotors();
		return result;
	}

	private void stepRotors() {
		int i = 0;
		while (i < fRotors.size() && fRotors.get(i++).step()) {
			// the rotor reached a notch: the next one moves on too
		}
	}
}
