/*
 * Decodes an image with ImageIO and uses the byte array behind its raster as the payload, so
 * payload edits change pixel data directly. Saving re-encodes the image in the subclass's format
 * from getTypeString. The inherited raw bytes are filled once at load by re-encoding, and
 * saveToFile does not write them. The raster must be backed by a DataBufferByte, otherwise both
 * payload accessors throw ClassCastException.
 */
package de.calrovio.simplecrypt.documents;

import de.calrovio.simplecrypt.exceptions.IllegalConversion;
import de.calrovio.simplecrypt.exceptions.IllegalType;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class CryptBufferedImage extends CryptImage {

	private BufferedImage myBI = null;
	
	protected BufferedImage getBI() {
		return myBI;
	}
	
	protected abstract String getTypeString();
	
	@Override
	public void loadFromFile(String _fileName) throws IOException, IllegalType {
		myBI = ImageIO.read( new File (_fileName));
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(myBI, getTypeString(), baos);
			baos.flush();
			buffer = baos.toByteArray();
		} finally {
			baos.close();
		}
		// Only checks that decoding produced an image; the re-encoded bytes themselves are not
		// inspected.
		if (isValidBytes(buffer)) {
			setBytes(buffer);
		} else {
			throw new IllegalType("");
		}
	}
	
	@Override
	public void saveToFile(String _fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(_fileName);
		
		try {
			ImageIO.write(myBI, getTypeString(), out);
			out.flush();
		} finally {
			out.close();
		}
	}
	
	
	
	@Override
	protected boolean isValidBytes(byte[] _bytes) {
		if (getBI() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void setPayload(byte[] _newPayload) throws IllegalConversion {
		DataBufferByte buffer = (DataBufferByte) myBI.getRaster().getDataBuffer();
		
		// The payload replaces pixel bytes in place, so its length must equal the buffer's
		// exactly, because the existing array cannot be resized.
		if (buffer.getData().length != _newPayload.length) {
			throw new IllegalConversion("New Payload size not equals bufferSize");
		} else {
			System.arraycopy(_newPayload, 0, buffer.getData(), 0, _newPayload.length);
		}
	}

	@Override
	public byte[] getPayload() {
		DataBufferByte buffer = (DataBufferByte) myBI.getRaster().getDataBuffer();
		return buffer.getData();
	}

}
