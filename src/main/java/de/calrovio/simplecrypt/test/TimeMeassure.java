package de.calrovio.simplecrypt.test;

import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.exceptions.SimplecryptException;
import de.calrovio.simplecrypt.factory.CryptorFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * time measurements by using real files.
 */
public class TimeMeassure {

	private static final int BUFFER_SIZE = 1024 * 128;

	/**
	 * test a file. Encode and decode. Timings are printed out.
	 * @param _cryptor the cryptor to use.
	 * @param _file the file to test.
	 * @throws Exception in case something goes wrong
	 */
	public static final void test(BinaryCryptor _cryptor, File _file) throws Exception {
		File fileEncoded = new File(_file.getParentFile(), _file.getName() + ".encoded");
		try (InputStream input = new BufferedInputStream(new FileInputStream(_file), BUFFER_SIZE)) {
			try (OutputStream output = new BufferedOutputStream(new FileOutputStream(fileEncoded), BUFFER_SIZE)) {
				long timeStart = System.currentTimeMillis();
				_cryptor.encodeStream(input, output);
				long time = System.currentTimeMillis() - timeStart;
				System.out.println("time encoding: " + time + " ms.");
			}
		}

		File fileDecoded = new File(_file.getParentFile(), _file.getName() + ".decded");
		try (InputStream input = new BufferedInputStream(new FileInputStream(fileEncoded), BUFFER_SIZE)) {
			try (OutputStream output = new BufferedOutputStream(new FileOutputStream(fileDecoded), BUFFER_SIZE)) {
				long timeStart = System.currentTimeMillis();
				_cryptor.decodeStream(input, output);
				long time = System.currentTimeMillis() - timeStart;
				System.out.println("time decoding: " + time + " ms.");
			}
		}
	}

    /**
     * Main method starting the measurement.
     * The commandline argument specify the directory to fetch the file from.
     * The file is hardcoded "big.zip".
     */
    public static void main(String[] args) throws Exception {
    	if (args.length != 1) {
    		throw new SimplecryptException("wrong usage: java " + TimeMeassure.class.getCanonicalName() + " dataDirectory");
    	}

    	System.out.println("start..");

    	//hier the file to test is stored.
    	File directoryData = new File(args[0]);
    	File fileData = new File(directoryData, "big.zip");

    	//temporary file to hold the key
    	File file = File.createTempFile("enigma", "key");
    	file.deleteOnExit();
    	String fileName = file.getCanonicalPath();

    	//write a generated key into the temporary file
    	KeyFactory.generateBinaryKey(fileName, 3, 97);

    	//read key from file
		byte[] key = KeyFactory.readBinaryKeyFromFile(fileName);

		//get the cryptor
		BinaryCryptor cryptor = CryptorFactory.newCrytor(key);

		//now measure
		test(cryptor, fileData);

		System.out.println("DONE.");
    }

}
