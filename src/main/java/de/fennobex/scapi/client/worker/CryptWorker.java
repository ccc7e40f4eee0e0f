package de.fennobex.scapi.client.worker;

import de.fennobex.scapi.client.config.RunTimeInfo;
import de.calrovio.simplecrypt.BinaryCryptor;
import de.calrovio.simplecrypt.exceptions.IllegalType;
import de.calrovio.simplecrypt.exceptions.KeyException;
import de.calrovio.simplecrypt.factory.CryptorFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;
import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

public class CryptWorker {
	/**
	 * <p>Worker that prepares the local files for transfer</p>
	 * <p>reads and transforms the keyfile and encrypts the local file.</p>
	 * <p>The encrypted file is then encoded to base64 and devided into chunks which are then returned
	 * in an array of string to be sent to the server</p>
	 */
	private RunTimeInfo fRTI = null;
	/**
	 * Set on each getPayloadFile call and stays false until a key has been read; couldReadKey
	 * reports it.
	 */
	boolean fKeyRead = false;
	//**************************************************************************
	//                           PRIVATE ROUTINES
	//**************************************************************************
	private byte[] readKey() throws IllegalType, KeyException, IOException
	{
		/**
		 * reads the keyFile if the keyType is set in the sessionConfig. A passphrase is supplied it
		 * used to decrypt the key
		 */
		byte[] key = null;
		System.out.println("Reading Key ...");
		// KT_NONE, or any key type other than KT_BINFILE and KT_BINIMAGE, leaves key null.
		// getPayloadFile treats that as a failure and returns an empty list rather than throwing.
		switch(fRTI.getKeyType())
		{
			case RunTimeInfo.KT_NONE:
					System.out.println("Key Type not specified. Can not Encrypt File");
				break;
			case RunTimeInfo.KT_BINFILE:
				if(!fRTI.getHasPassphrase())
				{
					key = KeyFactory.readBinaryKeyFromFile(fRTI.getKeyFile());
				}
				else key = KeyFactory.readBinaryKeyFromFile(fRTI.getKeyFile(),fRTI.getPassphrase());
				break;
			case RunTimeInfo.KT_BINIMAGE:
				if(!fRTI.getHasPassphrase())
				{
					key = KeyFactory.readBinaryKeyFromBitmap(fRTI.getKeyFile());
				}
				else key = KeyFactory.readCryptedBinaryKeyFromBitmap(fRTI.getKeyFile(),fRTI.getPassphrase());
				break;
			default:
					System.out.println("Key Type Unknown. Can not Encrypt File");
				break;
		}
		return key;
	}
	private byte[] genericEncyrpt(BinaryCryptor _rotor) throws IOException
	{
		/**
		 * this routine encrypt the file specified in the sessionConfig
		 * returns a byte array which holds the encrypted information to the
		 * caller
		 */
		String srcFile = fRTI.getSrcFile();
		File file = new File(srcFile);
		// Reads the whole source file into memory, so the encrypted array holds the complete file
		// at once.
		byte[] inBytes = Files.readAllBytes(file.toPath());
		return _rotor.encodeBytes(inBytes);
	}
	//**************************************************************************
	//                               PUBLIC ROUTINES
	//**************************************************************************
	public CryptWorker(RunTimeInfo _RTI)
	{
		fRTI = _RTI;
	}
	/**
	 * Each element is Base64-encoded on its own, so decode chunks one by one and join the bytes.
	 * The strings joined decode as one only when the chunk size is a multiple of 3.
	 */
	public ArrayList<String> getPayloadFile() throws IllegalType, KeyException, IOException
	{
		/**
		 * returns an arraylist with each chunk delimited in the sessionConfig
		 * beeing an element of the String ArrayList. This makes it possible 
		 * to send the data via several http PUT request.
		 */
		ArrayList<String> result = new ArrayList<String>();
		BinaryCryptor rotor = null;
		byte[] key = null;
		byte[] cFile = null;
		key = readKey();
		
		// A null key means the key type was unsupported. The list then stays empty and
		// couldReadKey returns false.
		fKeyRead = (key!=null);
		if(couldReadKey())
		{
			//initishalise the encode Rotor
			System.out.println("Enccryting File ...");
			rotor = CryptorFactory.newCrytor(key);
			cFile = genericEncyrpt(rotor);
			System.out.println("DONE");
			//Daivde File into Byte chunks
			int bufferSize = fRTI.getChunkSize();
			int totalBytes = cFile.length;
			int bytesLeft = totalBytes;
			int pos = 0;
			// An empty encrypted array yields no chunks at all.
			while(bytesLeft > 0)
			{
				// Only the last chunk is shortened. bytesLeft reaches zero right after, so the
				// reduced bufferSize is never reused.
				if(bufferSize > bytesLeft) bufferSize=bytesLeft;
				byte[] buffer = new byte[bufferSize];
				ByteArrayTool.copyByteArray(cFile,buffer,pos,bufferSize);
				pos=pos+bufferSize;
				bytesLeft=bytesLeft-bufferSize;
				result.add(Base64.getEncoder().encodeToString(buffer));
			}
		} else {
			System.out.println("ERROR Could not read Key");
		}
		return result;
	}
	public boolean couldReadKey()
	{
		return this.fKeyRead;
	}
}
