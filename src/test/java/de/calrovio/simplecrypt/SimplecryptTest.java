/*
 * JUnit 4 tests that drive the key, cipher and helper code end to end. KeyGen, Tests and
 * TimeMeassure run through their main methods, with console output captured by ConsoleCapture and
 * files placed in a temporary folder. Key parsing, rotor stepping, byte hiding and the
 * tree-to-list path are checked directly against worked values.
 */
package de.calrovio.simplecrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.calrovio.list.BinTree;
import de.calrovio.list.List;
import de.calrovio.simplecrypt.exceptions.CouldNotReadValidKey;
import de.calrovio.simplecrypt.exceptions.SimplecryptException;
import de.calrovio.simplecrypt.factory.CryptorFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;
import de.calrovio.simplecrypt.parts.EnigmaWI;
import de.calrovio.simplecrypt.parts.Rotor;
import de.calrovio.simplecrypt.run.KeyGen;
import de.calrovio.simplecrypt.test.Tests;
import de.calrovio.simplecrypt.test.TimeMeassure;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimplecryptTest {
	/**
	 * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so
	 * written keys and data files never carry over.
	 */
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	private static int countRotors(byte[] _key) {
		// ISO-8859-1 maps each byte to one char, so binary key bytes survive; limit -1 keeps
		// trailing empty parts, so two blocks split into three parts and give 2.
		return new String(_key, StandardCharsets.ISO_8859_1).split("\\]KK\\}WW", -1).length - 1;
	}

	@Test
	public void keyGenWritesKeyFiles() throws Exception {
		String plain = new File(fTmp.getRoot(), "my.key").getPath();
		String crypted = new File(fTmp.getRoot(), "crypted.key").getPath();

		// Five rotors are requested, and newCrytor below must accept the result without throwing.
		KeyGen.main(new String[] {"-type:FILE", "-out:" + plain, "-rotors:5", "-notches:20"});
		byte[] key = KeyFactory.readBinaryKeyFromFile(plain);
		CryptorFactory.newCrytor(key);
		assertEquals(5, countRotors(key));

		// Without -rotors the test expects three blocks. This file is crypted with the phrase, so
		// reading it with no phrase or a wrong one must fail as CouldNotReadValidKey.
		KeyGen.main(new String[] {"-type:FILE", "-out:" + crypted, "-phrase:secret"});
		assertEquals(3, countRotors(KeyFactory.readBinaryKeyFromFile(crypted, "secret")));
		CryptorFactory.newCrytor(KeyFactory.readBinaryKeyFromFile(crypted, "secret"));
		assertThrows(CouldNotReadValidKey.class, () -> KeyFactory.readBinaryKeyFromFile(crypted));
		assertThrows(CouldNotReadValidKey.class, () -> KeyFactory.readBinaryKeyFromFile(crypted, "wrong"));
	}

	@Test
	public void keyGenMessages() {
		// Both messages are matched as substrings, so other console output around them does not
		// matter.
		assertTrue(ConsoleCapture.run(() -> KeyGen.main(new String[] {"-help"})).contains("Calrovio Simplecrypt KeyGen Help"));
		assertTrue(ConsoleCapture.run(() -> KeyGen.main(new String[0]))
				.contains("Key Type not specified. Can not generate Key"));
	}

	@Test
	public void testsProgramDecodesEnigmaText() {
		assertTrue(ConsoleCapture.run(() -> Tests.main(new String[0])).contains("result: ok"));
	}

	@Test
	public void timeMeassureEncodesAndDecodesBigZip() throws Exception {
		byte[] data = new byte[300000];
		// The fixed seed makes the 300000 data bytes the same on every run.
		new Random(7).nextBytes(data);
		Files.write(new File(fTmp.getRoot(), "big.zip").toPath(), data);

		TimeMeassure.main(new String[] {fTmp.getRoot().getPath()});

		// The encoded file must differ from the input and the decoded one must match it byte for
		// byte; the file names are the ones TimeMeassure writes.
		assertFalse(Arrays.equals(data, Files.readAllBytes(new File(fTmp.getRoot(), "big.zip.encoded").toPath())));
		assertArrayEquals(data, Files.readAllBytes(new File(fTmp.getRoot(), "big.zip.decded").toPath()));
		assertThrows(SimplecryptException.class, () -> TimeMeassure.main(new String[0]));
	}

	@Test
	public void textKeysHaveTheRotorLayout() {
		// One rotor block: clear alphabet ABCDEFGHIJ, ten encoded letters from A-J, a one-digit
		// start position and three one-digit notches, matching the arguments below.
		String rotor = "WW\\{CC\\[ABCDEFGHIJ\\]CCEE\\[[A-J]{10}\\]EESS\\[\\d\\]SSKK\\[\\d(,\\d){2}\\]KK\\}WW";
		assertTrue(KeyFactory.generateKey(2, "ABCDEFGHIJ", 3).matches("(" + rotor + "){2}"));
		// The quote inside the alphabet must come out escaped with a backslash.
		assertTrue(KeyFactory.generateEscapedKey(1, "AB\"", 1).startsWith("WW{CC[AB\\\"]CC"));
		// an alphabet length past the 172 character stop begins the alphabet at the blank
		assertTrue(KeyFactory.generateKey(1, 180, 3).startsWith("WW{CC[ !\"#"));
	}

	@Test
	public void pokeAndPeekWithSpreadAndMarker() {
		byte[] target = new byte[40];
		// Bytes go to indices 5, 8, 11, 14, 17 and 20, so the third value, 3, lands at index 11.
		ByteArrayTool.pokeByteArrayInByteArray(new byte[] {1, 2, 3, 'E', 'O', 'K'}, target, 5, 3);
		assertEquals(3, target[11]);

		// Reading from 5 in steps of 3 gives 1, 2, 3, E, O, K; after six reads the bytes end with
		// EOK, and the three before it come back.
		assertArrayEquals(new byte[] {1, 2, 3}, ByteArrayTool.peekByteArrayFromByteArray(target, "EOK".getBytes(), 5, 3));
		// no marker: all that was read, (40 - 5) / 3 rounded up
		assertEquals(12, ByteArrayTool.peekByteArrayFromByteArray(target, null, 5, 3).length);
		// XYZ never appears, so the result is the same twelve bytes as with no marker.
		assertEquals(12, ByteArrayTool.peekByteArrayFromByteArray(target, "XYZ".getBytes(), 5, 3).length);

		// A negative value shows that the unsigned shift in putIntToArray and the masks in getInt
		// carry the sign bits through the round trip.
		ByteArrayTool.putIntToArray(-123456789, target, 30);
		assertEquals(-123456789, ByteArrayTool.getInt(target, 30));
	}

	@Test
	public void binTreeListsValuesAscending() {
		int[] values = {5, 3, 8, 3, 1, 8, 9};
		BinTree unique = new BinTree(true);
		BinTree all = new BinTree(false);
		for (int value : values) {
			unique.addValue(value);
			all.addValue(value);
		}
		// The unique tree drops the second 3 and the second 8, leaving five of the seven values.
		assertEquals(5, unique.getCount());
		assertEquals("1,3,5,8,9", join(unique.getAsList()));
		// Without uniqueness an equal value goes right, so the in-order walk lists duplicates side
		// by side.
		assertEquals("1,3,3,5,8,8,9", join(all.getAsList()));
	}

	private static String join(List _list) {
		StringBuilder result = new StringBuilder();
		// Every element but the last gets a trailing comma. The last comes from getLastAsString,
		// so the list must hold at least one element.
		for (int i = 0; i < _list.getCount() - 1; i++) {
			result.append(_list.getByIndex(i).getValueAsString()).append(',');
		}
		return result.append(_list.getLastAsString()).toString();
	}

	@Test
	public void newCrytorRejectsBytesThatAreNoKey() {
		byte[] key = KeyFactory.generateBinaryKey(2, 10);
		byte[] noPermutation = key.clone();
		// The index skips ROTOR_START, a clear alphabet the test takes to be 256 symbols long, and
		// ENCODED_START, landing on the first encoded symbol; copying the second over it leaves a
		// duplicate.
		noPermutation[6 + 256 + 6] = noPermutation[6 + 256 + 7];

		assertThrows(CouldNotReadValidKey.class, () -> CryptorFactory.newCrytor("hello".getBytes()));
		assertThrows(CouldNotReadValidKey.class, () -> CryptorFactory.newCrytor(new byte[0]));
		// Cutting three bytes breaks the final ROTOR_END, so find reports it as missing.
		assertThrows(CouldNotReadValidKey.class, () -> CryptorFactory.newCrytor(Arrays.copyOf(key, key.length - 3)));
		assertThrows(CouldNotReadValidKey.class, () -> CryptorFactory.newCrytor(noPermutation));
	}

	@Test
	public void binaryCipherRoundTrip() throws Exception {
		byte[] data = new byte[256 * 4];
		for (int i = 0; i < data.length; i++) {
			// The values 0 to 255 repeat four times, so each byte value is coded at several rotor
			// positions.
			data[i] = (byte) i;
		}
		BinaryCryptor cryptor = CryptorFactory.newCrytor(KeyFactory.generateBinaryKey(3, 100));

		// encodeBytes and decodeBytes each reset the rotors first, so one cryptor decodes its own
		// output without a manual reset.
		byte[] encoded = cryptor.encodeBytes(data);
		assertFalse(Arrays.equals(data, encoded));
		assertArrayEquals(data, cryptor.decodeBytes(encoded));
		// A cryptor built from a second freshly generated key is expected not to restore the data.
		assertFalse(Arrays.equals(data, CryptorFactory.newCrytor(KeyFactory.generateBinaryKey(3, 100)).decodeBytes(encoded)));
	}

	@Test
	public void rotorReachingNotchMovesNextOne() {
		int[] alphabet = EnigmaWI.ALPHABET.chars().toArray();
		Cryptor cryptor = new CustomCryptor();
		// With identical clear and encoded alphabets, each output letter is the input shifted by
		// the sum of both rotor positions.
		cryptor.putRotor(new Rotor(alphabet, alphabet, 0, new int[] {1}));
		// After the first symbol, rotor one reaches its notch at 1 and steps rotor two to 1 as
		// well. That is also a notch, but there is no third rotor to move.
		cryptor.putRotor(new Rotor(alphabet, alphabet, 0, new int[] {1}));

		// shifts 0, 1+1, 2+1, 3+1; the blank passes unchanged and moves nothing
		assertEquals("AC DE", cryptor.encodeText("AA AA"));
		// Unlike BinaryCryptor, encodeText does not reset the rotors, so they must return to their
		// start positions before decoding.
		cryptor.resetRotorPositions();
		assertEquals("AA AA", cryptor.decodeText("AC DE"));
	}
}
