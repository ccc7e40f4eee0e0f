package de.calrovio.simplecrypt.tools;

import java.util.Arrays;

/**
 * Static helpers for copying, hiding and finding bytes in byte arrays.
 */
public class ByteArrayTool {

	/**
	 * @return _first followed by _second
	 */
	public static byte[] mergeByteArray(byte[] _first, byte[] _second) {
		byte[] result = Arrays.copyOf(_first, _first.length + _second.length);
		System.arraycopy(_second, 0, result, _first.length, _second.length);
		return result;
	}

	/**
	 * Copies all of _src into _dst from _dstPos.
	 * @return the position behind the copied bytes
	 */
	public static int copyByteArray(byte[] _src, byte[] _dst, int _dstPos) {
		System.arraycopy(_src, 0, _dst, _dstPos, _src.length);
		return _dstPos + _src.length;
	}

	/**
	 * Copies _len bytes of _src from _srcPos into _dst from index 0.
	 */
	public static void copyByteArray(byte[] _src, byte[] _dst, int _srcPos, int _len) {
		System.arraycopy(_src, _srcPos, _dst, 0, _len);
	}

	/**
	 * Writes _data[i] to _target[_offset + i * _spread], in place.
	 * @return _target
	 */
	public static byte[] pokeByteArrayInByteArray(byte[] _data, byte[] _target, int _offset, int _spread) {
		for (int i = 0; i < _data.length; i++) {
			_target[_offset + i * _spread] = _data[i];
		}
		return _target;
	}

	/**
	 * Reads _src[_offset + i * _spread] while inside _src. With an end marker, reading stops
	 * where the bytes read end with it, and the bytes before the marker are returned. With a null
	 * marker, or where none is found, all bytes read are returned.
	 */
	public static byte[] peekByteArrayFromByteArray(byte[] _src, byte[] _endMarker, int _offset, int _spread) {
		byte[] result = new byte[Math.max(0, (_src.length - _offset + _spread - 1) / _spread)];
		int count = 0;

		for (int pos = _offset; pos < _src.length; pos += _spread) {
			result[count++] = _src[pos];
			if (_endMarker != null && count >= _endMarker.length
					&& equalsAt(result, count - _endMarker.length, _endMarker)) {
				return Arrays.copyOf(result, count - _endMarker.length);
			}
		}
		return result;
	}

	/**
	 * @return true if _pattern stands in _arr from _pos
	 */
	public static boolean equalsAt(byte[] _arr, int _pos, byte[] _pattern) {
		if (_pos < 0 || _pos + _pattern.length > _arr.length) {
			return false;
		}
		return Arrays.equals(_arr, _pos, _pos + _pattern.length, _pattern, 0, _pattern.length);
	}

	/**
	 * Reads four bytes from _pos, most significant first, as putIntToArray writes them.
	 */
	public static int getInt(byte[] _buf, int _pos) {
		return ((_buf[_pos] & 0xFF) << 24) | ((_buf[_pos + 1] & 0xFF) << 16)
				| ((_buf[_pos + 2] & 0xFF) << 8) | (_buf[_pos + 3] & 0xFF);
	}

	public static void putIntToArray(int _value, byte[] _buf, int _pos) {
		for (int i = 0; i < 4; i++) {
			_buf[_pos + i] = (byte) (_value >>> (24 - 8 * i));
		}
	}

	/**
	 * Reads the _len bytes at _offset + i * _spread as a String in the default charset.
	 */
	public static String peekStringFromByteArray(byte[] _buf, int _offset, int _len, int _spread) {
		byte[] text = new byte[_len];
		for (int i = 0; i < _len; i++) {
			text[i] = _buf[_offset + i * _spread];
		}
		return new String(text);
	}
}
