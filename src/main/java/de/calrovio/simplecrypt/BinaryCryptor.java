package de.calrovio.simplecrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.IntUnaryOperator;

/**
 * The Cryptor for binary data, over the byte values. Each call starts from the rotors' start
 * positions, so one cryptor can encode and then decode.
 */
public class BinaryCryptor extends Cryptor {
	private static final int BUFFER_SIZE = 1024 * 64;

	public byte[] encodeBytes(byte[] _bytes) {
		return codeBytes(_bytes, this::encodeSymbol);
	}

	public byte[] decodeBytes(byte[] _bytes) {
		return codeBytes(_bytes, this::decodeSymbol);
	}

	/**
	 * Encodes the bytes as they are read and writes them to _out.
	 */
	public void encodeStream(InputStream _in, OutputStream _out) throws IOException {
		codeStream(_in, _out, this::encodeSymbol);
	}

	public void decodeStream(InputStream _in, OutputStream _out) throws IOException {
		codeStream(_in, _out, this::decodeSymbol);
	}

	private byte[] codeBytes(byte[] _bytes, IntUnaryOperator _coder) {
		byte[] result = _bytes.clone();
		resetRotorPositions();
		code(result, result.length, _coder);
		return result;
	}

	private void codeStream(InputStream _in, OutputStream _out, IntUnaryOperator _coder) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		resetRotorPositions();
		while ((len = _in.read(buffer)) > 0) {
			code(buffer, len, _coder);
			_out.write(buffer, 0, len);
		}
	}

	private static void code(byte[] _buffer, int _len, IntUnaryOperator _coder) {
		for (int i = 0; i < _len; i++) {
			_buffer[i] = (byte) _coder.applyAsInt(_buffer[i] & 0xFF);
		}
	}
}
