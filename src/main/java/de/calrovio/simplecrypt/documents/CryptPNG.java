/*
 * Parses a PNG after checking its 8-byte signature, keeping the file as a list of chunks read up
 * to the end chunk, with all IDAT chunks merged into one combined chunk. The payload is that
 * chunk's uncompressed content, so the inherited text and key hiding works on decompressed image
 * data. Encrypting and decrypting instead visit every chunk marked encryptable. No raw byte array
 * is kept: getBytes and saveToFile rebuild the file from the stored signature bytes followed by
 * each chunk's bytes.
 */
package de.calrovio.simplecrypt.documents;

import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.exceptions.FileIsNotAPNG;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CryptPNG extends CryptImage {
	private static final byte[] PNG_SIGNATURE = {
		((byte) 0x89), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
	};

	private final List<PNGChunk> fChunks = new ArrayList<>();
	/**
	 * Holds the first 8 bytes as read, and these are written first whenever the file is rebuilt.
	 */
	private final byte[] fPNGSequence = new byte[8];

	private PNGChunk getFirstIDATChunk() {
		for (int i = 0; i < fChunks.size(); i++) {
			// the merged IDAT chunk
			if (fChunks.get(i).getType() == PNGChunk.TYPE_IDAT)
				return fChunks.get(i);
		}
		return null;
	}

	private void mergeIDATs() throws IOException {
		int lastIDATIndex = -1;
		int x = 0;
		PNGChunk thisChunk = null;

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < fChunks.size(); i++) {
			thisChunk = fChunks.get(i);
			// an IDAT chunk as read from the file
			if (thisChunk.getType() == PNGChunk.TYPE_IDAT + PNGChunk.TYPE_PART) {
				bytes.write(thisChunk.getContent());
				lastIDATIndex = i;
			}
		}

		thisChunk = new PNGChunk(PNGChunk.IDAT_SEQ, bytes.toByteArray(), true);
		// Inserting at the last part's index and then removing every part leaves the merged chunk
		// where the IDAT run was: [IHDR, IDAT, IDAT, IEND] becomes [IHDR, merged, IEND]. With no
		// IDAT the index is -1, and add throws IndexOutOfBoundsException.
		fChunks.add(lastIDATIndex, thisChunk);
		while (x < fChunks.size()) {
			thisChunk = fChunks.get(x);
			if (thisChunk.getType() == PNGChunk.TYPE_IDAT + PNGChunk.TYPE_PART) {
				// x advances only when nothing is removed, because a removal shifts the next chunk
				// into slot x.
				fChunks.remove(x);
			} else {
				x++;
			}
		}
	}

	/**
	 * Replaces the chunks of an earlier load. An IOException, such as a truncated file, is passed
	 * on to the caller.
	 */
	private void readChunks(ByteArrayInputStream _stream) throws IOException {
		PNGChunk thisChunk = null;
		fChunks.clear();
		try {

			// read chunks up to and including the IEND chunk (type 4)
			do {
				thisChunk = new PNGChunk(_stream);
				fChunks.add(thisChunk);
			} while (thisChunk.getType() != 4);

			mergeIDATs();
		} catch (IOException e) {
			// no partial chunk list stays behind
			fChunks.clear();
			throw e;
		}

	}

	private byte[] getFileBytes() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			bytes.write(fPNGSequence);
			for (int i = 0; i < fChunks.size(); i++) {
				bytes.write(fChunks.get(i).getChunkBytes());
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public byte[] getBytes() {
		// Rebuilt from the chunks rather than from stored raw bytes, so chunk edits are what
		// callers and the base class see.
		return getFileBytes();
	}

	@Override
	public void loadFromFile(final String _fileName) throws IOException, FileIsNotAPNG {
		final File file = new File(_fileName);
		final FileInputStream in = new FileInputStream(file);
		byte[] buffer;

		try {
			// A file shorter than the 8-byte signature gives a negative size and a
			// NegativeArraySizeException.
			buffer = new byte[(int) file.length() - fPNGSequence.length];
			in.read(fPNGSequence);
			if (ByteArrayTool.equalsAt(fPNGSequence, 0, CryptPNG.PNG_SIGNATURE)) {
				in.read(buffer);
			} else {
				throw new FileIsNotAPNG(_fileName);
			}
		} finally {
			in.close();
		}

		readChunks(new ByteArrayInputStream(buffer));
	}

	@Override
	public void saveToFile(String _fileName) throws IOException {
		try (FileOutputStream file = new FileOutputStream(_fileName)) {
			file.write(getFileBytes());
		}
	}

	@Override
	public void encrytPayload(final BinaryCryptor _cryptor) {
		PNGChunk thisChunk = null;
		for (int i = 0; i < fChunks.size(); i++) {
			thisChunk = fChunks.get(i);
			if (thisChunk.isEncrytable()) {
				// Zippable chunks are encoded on their uncompressed content and stored back
				// through setUnzippedContent; other chunks are encoded as stored.
				if (thisChunk.isZippable()) {
					thisChunk.setUnzippedContent(_cryptor.encodeBytes(thisChunk.getUncompressedContent()));
				} else {
					thisChunk.setContent(_cryptor.encodeBytes(thisChunk.getContent()));
				}
			}
		}
	}

	@Override
	public void decrytPayload(final BinaryCryptor _cryptor) {
		PNGChunk thisChunk = null;
		for (int i = 0; i < fChunks.size(); i++) {
			thisChunk = fChunks.get(i);
			if (thisChunk.isEncrytable()) {
				if (thisChunk.isZippable()) {
					thisChunk.setUnzippedContent(_cryptor.decodeBytes(thisChunk.getUncompressedContent()));
				} else {
					thisChunk.setContent(_cryptor.decodeBytes(thisChunk.getContent()));
				}
			}
		}
	}

	@Override
	protected boolean isValidBytes(byte[] _bytes) {
		// loadFromFile in this class compares the signature itself and does not call this method.
		return (ByteArrayTool.equalsAt(_bytes, 0, PNG_SIGNATURE));
	}

	@Override
	protected void setPayload(byte[] _newPayload) {
		if (!fChunks.isEmpty())
			getFirstIDATChunk().setUnzippedContent(_newPayload);
	}

	@Override
	public byte[] getPayload() {
		byte[] res = null;
		// Null before any load; readStringFromImage then returns "EMPTY".
		if (!fChunks.isEmpty()) {
			res = getFirstIDATChunk().getUncompressedContent();
		}
		return res;
	}
}
