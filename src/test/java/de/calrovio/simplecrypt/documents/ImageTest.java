/*
 * Tests the image classes end to end: keys hidden in generated bitmaps by KeyGen, payload
 * encryption of BMP and PNG files, text hidden in pixels, and the errors for files that are not
 * images. Each test writes its files into a JUnit temporary folder through path(). All encryption
 * in a test goes through the one cryptor the constructor builds. writePng makes repeatable random
 * RGB PNGs, and countIDATs walks a PNG's chunks to check how the image data was split.
 */
package de.calrovio.simplecrypt.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.ConsoleCapture;
import de.calrovio.simplecrypt.exceptions.CouldNotReadValidKey;
import de.calrovio.simplecrypt.exceptions.FileIsNotABMP;
import de.calrovio.simplecrypt.exceptions.FileIsNotAPNG;
import de.calrovio.simplecrypt.factory.CryptorFactory;
import de.calrovio.simplecrypt.factory.ImageFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;
import de.calrovio.simplecrypt.run.KeyGen;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageTest {
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	private final BinaryCryptor fCryptor;

	public ImageTest() throws CouldNotReadValidKey {
		// JUnit 4 makes a new instance for each test, so each test gets a freshly generated key,
		// and its encrypt and decrypt steps share the same cryptor.
		fCryptor = CryptorFactory.newCrytor(KeyFactory.generateBinaryKey(3, 50));
	}

	private String path(String _name) {
		// Names resolve inside the temporary folder, which the rule deletes after each test, so
		// tests can reuse names such as in.bmp.
		return new File(fTmp.getRoot(), _name).getPath();
	}

	@Test
	public void keyGenHidesKeysInGeneratedBitmaps() throws Exception {
		KeyGen.main(new String[] {"-type:IMAGE", "-in:GEN", "-out:" + path("k.bmp"), "-rotors:2"});
		// KeyGen stores the key in a file named after the -out value with ".key" appended, and
		// that file is read back here.
		CryptorFactory.newCrytor(KeyFactory.readBinaryKeyFromBitmap(path("k.bmp.key")));

		KeyGen.main(new String[] {"-type:IMAGE", "-in:GEN", "-out:" + path("kc.bmp"), "-rotors:2", "-phrase:secret"});
		CryptorFactory.newCrytor(KeyFactory.readCryptedBinaryKeyFromBitmap(path("kc.bmp.key"), "secret"));
		// A key written with a phrase must not read as a plain key.
		assertThrows(CouldNotReadValidKey.class,
				() -> CryptorFactory.newCrytor(KeyFactory.readBinaryKeyFromBitmap(path("kc.bmp.key"))));
		CryptBMP loaded = new CryptBMP();
		loaded.loadFromFile(path("kc.bmp.key"));
		// Reading the phrase-protected key from an already loaded CryptBMP must work the same way
		// as reading it from the file name.
		CryptorFactory.newCrytor(KeyFactory.readCryptedBinaryKeyFromImage(loaded, "secret"));
	}

	@Test
	public void keyGenImageMistakes() throws Exception {
		// The file has a bitmap name but text contents, so only a content check can reject it.
		Files.write(new File(path("photo.bmp")).toPath(), "no image".getBytes());
		// KeyGen reports these mistakes on the console instead of throwing, so the captured output
		// is searched.
		assertTrue(ConsoleCapture.run(() -> KeyGen.main(new String[] {"-type:IMAGE", "-out:" + path("x.bmp")}))
				.contains("Source Image File Name not specified"));
		assertTrue(ConsoleCapture.run(() -> KeyGen.main(new String[] {"-type:IMAGE", "-in:" + path("photo.bmp")}))
				.contains("ERROR: Source image is not a legal BMP File"));
	}

	@Test
	public void bmpPayloadRoundTrip() throws Exception {
		ImageFactory.saveRandomImageToFile(30, path("in.bmp"));
		byte[] original = Files.readAllBytes(new File(path("in.bmp")).toPath());
		CryptBMP bmp = new CryptBMP();
		bmp.loadFromFile(path("in.bmp"));
		bmp.encrytPayload(fCryptor);
		bmp.saveToFile(path("enc.bmp"));

		byte[] encrypted = Files.readAllBytes(new File(path("enc.bmp")).toPath());
		// The first 54 bytes are the 14-byte BMP file header plus the 40-byte info header. They
		// must stay unchanged so the encrypted file still opens as a bitmap, while the rest must
		// change.
		assertArrayEquals(Arrays.copyOf(original, 54), Arrays.copyOf(encrypted, 54));
		assertFalse(Arrays.equals(original, encrypted));

		CryptBMP loaded = new CryptBMP();
		loaded.loadFromFile(path("enc.bmp"));
		loaded.decrytPayload(fCryptor);
		// getBytes returns the whole file, so decryption must restore every byte, header included.
		assertArrayEquals(original, loaded.getBytes());
	}

	@Test
	public void textHiddenInImages() throws Exception {
		ImageFactory.saveRandomImageToFile(30, path("in.bmp"));
		writePng(30, path("in.png"));
		CryptBMP bmp = new CryptBMP();
		bmp.loadFromFile(path("in.bmp"));
		CryptPNG png = new CryptPNG();
		png.loadFromFile(path("in.png"));

		for (CryptImage image : new CryptImage[] {bmp, png}) {
			// Each hide type overwrites the previous text in the same image, so the read must
			// return only the latest string.
			for (byte hideType = 1; hideType <= 4; hideType++) {
				image.writeStringToImage("hidden text " + hideType, hideType);
				assertEquals("hidden text " + hideType, image.readStringFromImage());
			}
		}
	}

	@Test
	public void bufferedImageSavesOnlyTheChangedImage() throws Exception {
		ImageFactory.saveRandomImageToFile(30, path("in.bmp"));
		// The anonymous subclass supplies only the format name that CryptBufferedImage needs for
		// loading and saving.
		CryptBufferedImage image = new CryptBufferedImage() {
			@Override
			protected String getTypeString() {
				return "bmp";
			}
		};
		image.loadFromFile(path("in.bmp"));
		image.writeStringToImage("hidden text", (byte) 1);
		image.saveToFile(path("out.bmp"));

		// The same length shows the image was written back as a bitmap of the same size.
		assertEquals(new File(path("in.bmp")).length(), new File(path("out.bmp")).length());
		image.loadFromFile(path("out.bmp"));
		assertEquals("hidden text", image.readStringFromImage());
	}

	/**
	 * ImageIO writes the 20 x 20 image in one IDAT chunk and the 300 x 300 one in several.
	 */
	@Test
	public void pngPayloadRoundTrip() throws Exception {
		for (int size : new int[] {20, 300}) {
			BufferedImage original = writePng(size, path("in.png"));
			// This checks the premise of the loop, because only the larger image exercises the
			// joining of several IDAT chunks.
			assertEquals(size > 20, countIDATs(path("in.png")) > 1);
			CryptPNG png = new CryptPNG();
			png.loadFromFile(path("in.png"));
			png.encrytPayload(fCryptor);
			png.saveToFile(path("enc.png"));

			// Saving writes all image data as one IDAT chunk, whatever the source had.
			assertEquals(1, countIDATs(path("enc.png")));
			CryptPNG loaded = new CryptPNG();
			loaded.loadFromFile(path("enc.png"));
			CryptPNG plain = new CryptPNG();
			plain.loadFromFile(path("in.png"));
			// A fresh load of the plain file is needed, because png was encrypted in place.
			assertFalse(Arrays.equals(plain.getPayload(), loaded.getPayload()));

			loaded.decrytPayload(fCryptor);
			loaded.saveToFile(path("dec.png"));
			BufferedImage decrypted = ImageIO.read(new File(path("dec.png")));
			// Pixels are compared instead of bytes, because the saved file joins the IDAT chunks
			// and so can differ byte-wise from the original.
			assertArrayEquals(original.getRGB(0, 0, size, size, null, 0, size),
					decrypted.getRGB(0, 0, size, size, null, 0, size));
		}
	}

	@Test
	public void filesThatAreNeitherPngNorBmp() throws Exception {
		Files.write(new File(path("text.txt")).toPath(), "neither PNG nor BMP".getBytes());
		assertThrows(FileIsNotAPNG.class, () -> new CryptPNG().loadFromFile(path("text.txt")));
		assertThrows(FileIsNotABMP.class, () -> new CryptBMP().loadFromFile(path("text.txt")));

		writePng(20, path("in.png"));
		// The first 100 bytes end in the middle of a chunk, so the PNG reader runs out of input.
		Files.write(new File(path("cut.png")).toPath(), Arrays.copyOf(Files.readAllBytes(new File(path("in.png")).toPath()), 100));
		assertThrows(EOFException.class, () -> new CryptPNG().loadFromFile(path("cut.png")));
	}

	private static BufferedImage writePng(int _size, String _fileName) throws Exception {
		BufferedImage image = new BufferedImage(_size, _size, BufferedImage.TYPE_INT_RGB);
		// Seeding with the size makes the pixels repeatable, and TYPE_INT_RGB drops the top byte
		// of each random int.
		Random random = new Random(_size);
		for (int y = 0; y < _size; y++) {
			for (int x = 0; x < _size; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(image, "png", new File(_fileName));
		return image;
	}

	/**
	 * Counts the IDAT chunks of a PNG file, checking the CRC of each chunk.
	 */
	private static int countIDATs(String _fileName) throws Exception {
		int result = 0;
		try (DataInputStream in = new DataInputStream(new FileInputStream(_fileName))) {
			// Skips the 8-byte PNG signature.
			in.skipBytes(8);
			// available() serves as the end test, because this is a local file stream.
			while (in.available() > 0) {
				// The buffer holds the 4-byte chunk type plus the data length taken from the
				// big-endian length field, because the CRC covers exactly these bytes. For
				// example, IEND has length 0 and gives a 4-byte buffer.
				byte[] chunk = new byte[4 + in.readInt()];
				in.readFully(chunk);
				CRC32 crc = new CRC32();
				crc.update(chunk);
				// The CRC is cast to int so it can be compared with the signed value readInt
				// returns.
				assertEquals((int) crc.getValue(), in.readInt());
				result += new String(chunk, 0, 4).equals("IDAT") ? 1 : 0;
			}
		}
		return result;
	}
}
