package de.calrovio.simplecrypt.documents;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * One chunk of a PNG file: length, type, content and CRC. The numbers of getType are 1 for IHDR,
 * 2 for PLTE, 3 for IDAT and 4 for IEND, 0 for other types; an IDAT chunk read from a file is
 * only a part of the image data and counts 3 + TYPE_PART.
 */
public class PNGChunk {
	public static final byte[] IDAT_SEQ = "IDAT".getBytes(StandardCharsets.US_ASCII);

	private static final List<String> TYPE_NAMES = Arrays.asList("IHDR", "PLTE", "IDAT", "IEND");
	public static final int TYPE_IDAT = 3;
	public static final int TYPE_PART = 16;

	private final byte[] fTypeSeq;
	private byte[] fContent;
	private final boolean fMerged;

	/**
	 * Reads one chunk from the stream.
	 */
	public PNGChunk(InputStream _stream) throws IOException {
		DataInputStream in = new DataInputStream(_stream);
		fContent = new byte[in.readInt()];
		fTypeSeq = new byte[4];
		in.readFully(fTypeSeq);
		in.readFully(fContent);
		in.readInt(); // the CRC, written anew by getChunkBytes
		fMerged = false;
	}

	/**
	 * @param _merged true for the IDAT chunk that holds all image data of the file
	 */
	public PNGChunk(byte[] _typeSeq, byte[] _content, boolean _merged) {
		fTypeSeq = _typeSeq;
		fContent = _content;
		fMerged = _merged;
	}

	public int getType() {
		int result = TYPE_NAMES.indexOf(new String(fTypeSeq, StandardCharsets.US_ASCII)) + 1;
		if (result == TYPE_IDAT && !fMerged) {
			result += TYPE_PART;
		}
		return result;
	}

	public byte[] getContent() {
		return fContent;
	}

	public void setContent(byte[] _content) {
		fContent = _content;
	}

	/**
	 * IDAT content is zlib-compressed.
	 */
	public boolean isZippable() {
		return Arrays.equals(fTypeSeq, IDAT_SEQ);
	}

	/**
	 * Only the merged IDAT chunk, the image data, is encrypted.
	 */
	public boolean isEncrytable() {
		return getType() == TYPE_IDAT;
	}

	public byte[] getUncompressedContent() {
		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(fContent))) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException("Chunk content is not zlib data", e);
		}
	}

	public void setUnzippedContent(byte[] _content) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(result)) {
			out.write(_content);
		} catch (IOException e) {
			// a ByteArrayOutputStream throws none
			throw new UncheckedIOException(e);
		}
		fContent = result.toByteArray();
	}

	/**
	 * @return length, type, content and the CRC-32 over type and content
	 */
	public byte[] getChunkBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		CRC32 crc = new CRC32();
		crc.update(fTypeSeq);
		crc.update(fContent);
		out.writeInt(fContent.length);
		out.write(fTypeSeq);
		out.write(fContent);
		out.writeInt((int) crc.getValue());
		return bytes.toByteArray();
	}
}
