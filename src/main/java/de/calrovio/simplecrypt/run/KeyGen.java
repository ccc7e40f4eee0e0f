/*
 * KeyGen turns command-line options into a binary key, written either to a plain file or into a
 * BMP image through KeyFactory. main runs three steps in order: readParams fills the instance
 * fields, plotArguments echoes them, and runKeyGeneration picks a generator by key type. Both
 * generators first call paramsOK, which fills in defaults and may create a random bitmap.
 * Generation therefore depends on those field changes having happened. When a passphrase is set,
 * the encrypted KeyFactory variant is used.
 */
package de.calrovio.simplecrypt.run;

import de.calrovio.simplecrypt.exceptions.IllegalType;
import de.calrovio.simplecrypt.exceptions.KeyException;
import de.calrovio.simplecrypt.factory.ImageFactory;
import de.calrovio.simplecrypt.factory.KeyFactory;

import java.io.IOException;

/**
 * KeyGen ist a tool to generate binary keys for simplecrypt. 
 * Other simplecrypt key Types are not supported. This class is used from
 * command line.
 *
 */
public class KeyGen {
	
	/**
	 * Option prefixes are compared with the lower-cased argument, but each value is cut from the
	 * original argument by prefix length, so the value keeps its case.
	 */
	private static final String ATYPE_KEYTYPE 		= "-type:";
	private static final String ATYPE_PASSPHRASE 	= "-phrase:";
	private static final String ATYPE_OUT_FILE 		= "-out:";
	private static final String ATYPE_SRC_IMAGE 	= "-in:";
	private static final String ATYPE_ROTORCOUNT 	= "-rotors:";
	private static final String ATYPE_NOTCHCOUNT 	= "-notches:";
	/**
	 * This is matched with startsWith, so any argument beginning with "-help" turns help on.
	 */
	private static final String ATYPE_HELP			= "-help";
	
	/**
	 * Type values are compared with endsWith on the upper-cased argument, so "-type:image" selects
	 * the image key type.
	 */
	private static final String ARG_BINFILE			= "FILE";
	private static final String ARG_BINIMAGE		= "IMAGE";
	private static final String ARG_GEN_KEY_IMAGE 	= "GEN";
	
	private static final int KT_NONE		= 0;
	private static final int KT_BINFILE		= 1;
	private static final int KT_BINIMAGE	= 2; 
	
	private int 	fKeyType		= KT_NONE;
	private String fPassphrase		= null;
	private String fDestFile		= null;
	private String fSrcImageFile	= null;
	/**
	 * Zero means not given; paramsOK replaces any value below 1 with the default of 3.
	 */
	private int 	fRotors			= 0;
	/**
	 * Unlike fRotors, this default is never checked again, so a value given with -notches: is used
	 * exactly as parsed.
	 */
	private int 	fNotches			= 77;
	private boolean	fPrintHelp 		= false;
	
	
	/** 
	 * Printing Command Line Help Page
	 */
	private void printHelp() {
		System.out.println("Calrovio Simplecrypt KeyGen Help");
		System.out.println("KeyGen ist a tool to generate binary "
				+ "keys for simplecrypt. Other simplecrypt key Types are not supported");
		System.out.println("The Keys can be stored in a simple binary file or hidden into an Image");
		System.out.println("The key can be generated plain or enceypted by a Passphrase");
		System.out.println("Options:");
		System.out.print(ATYPE_KEYTYPE);
		System.out.println("    --> Type of key to be generated possible "
				+ "values are "+ARG_BINFILE+" (simple binary File) or "+ARG_BINIMAGE+" (Hidden into an image)");
		System.out.print(ATYPE_PASSPHRASE);
		System.out.println("  --> Passphrase to encrypt the key with. If not specified, the key will not be encrypted");
		System.out.print(ATYPE_OUT_FILE);
		System.out.println("     --> Name and path of the file the key shall be written into."
				+ " If not specified. the key will be written into the file 'new.key' in the current working path");
		System.out.print(ATYPE_SRC_IMAGE);
		System.out.println("      --> Only if -type:"+ARG_BINIMAGE
				+ "can be set to 'GEN' to generate a random bitmap or"
				+ " the name and path of the source BMP file");
		System.out.print(ATYPE_ROTORCOUNT);
		System.out.println("  --> number of rototors to be generated for this "
				+ "key. If not specified it is set to default (3)");
		System.out.print(ATYPE_NOTCHCOUNT);
		System.out.println(" --> number of notches per rotor to be generated for this key."
				+ " If not specified it is set to default (77)");
		System.out.print(ATYPE_HELP);
		System.out.println("     --> showing this page");
	}
	
	/**
	 * Plotting Argument to Console
	 */
	private void plotArguments() {
		System.out.println("Starting with Arguments:");
		System.out.print("fKeyType=     ");
		System.out.println(fKeyType);
		System.out.print("fPassphrase=  ");
		//the passphrase itself is never shown
		System.out.println(fPassphrase == null ? null : "****");
		System.out.print("fDestFile=    ");
		System.out.println(fDestFile);
		System.out.print("fSrcImageFile=");
		System.out.println(fSrcImageFile);
		System.out.print("fRotors=      ");
		System.out.println(fRotors);
		System.out.print("fNotches=     ");
		System.out.println(fNotches);
		System.out.print("fPrintHelps=  ");
		System.out.println(fPrintHelp);
		System.out.println("");		
	}
	
	/**
	 * Reading Arguments from Command Line
	 */
	private void readParams(String[] args) {
		for (int i=0; i < args.length; i++){
			String thisArg = args[i];
			// Later arguments override earlier ones; a type value that matches neither word leaves
			// fKeyType unchanged, KT_NONE by default.
			if (thisArg.toLowerCase().startsWith(ATYPE_KEYTYPE)) {
				if (thisArg.toUpperCase().endsWith(ARG_BINFILE)){
					fKeyType = KT_BINFILE;
				}
				if (thisArg.toUpperCase().endsWith(ARG_BINIMAGE)){
					fKeyType = KT_BINIMAGE;
				}
				
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_PASSPHRASE)) {
				fPassphrase = thisArg.substring(ATYPE_PASSPHRASE.length());
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_OUT_FILE)) {
				fDestFile = thisArg.substring(ATYPE_OUT_FILE.length());
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_SRC_IMAGE)) {
				fSrcImageFile = thisArg.substring(ATYPE_SRC_IMAGE.length());
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_ROTORCOUNT)) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException; nothing
				// here catches it, so main ends before any output.
				fRotors = Integer.parseInt(thisArg.substring(ATYPE_ROTORCOUNT.length()));
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_NOTCHCOUNT)) {
				fNotches = Integer.parseInt(thisArg.substring(ATYPE_NOTCHCOUNT.length()));
			}
			if (thisArg.toLowerCase().startsWith(ATYPE_HELP)) {
				fPrintHelp=true;
			}
		}		
	}
	
	/**
	 * Calculate Size for Generation Bitmap for Bitmap Key Generation
	 * @return side length of the bitmap
	 */
	private int calcBitmapSize() {
		/*
		 * the key size is spread over the byte value range and a
		 * minimum size is added; the square root gives the side length
		 */
		double keySize = 
				fRotors *
				(
					524				//size per Rotor
					+ (fNotches * 4) 	//size for all Notches coded
					+ 6
					+ 7
					+ 6
				)
				+ 16		//Key Header
				;
		// Example with 3 rotors and 77 notches: each rotor gives 524+308+19=851, so 3×851+16=2569;
		// then 2569×255=655095, +150=655245, +16=655261, and the square root truncates to 809
		// pixels per side.
		double spread = 255;
		double minsize = 150;
		keySize = keySize * spread;
		keySize = keySize + minsize;
		keySize = keySize + 16;
		return (int) Math.sqrt(keySize);
	}
	
	/**
	 * Verifing Given Arguments are consistent
	 * @return true is parameters are OK False if something is wrong
	 */
	private boolean paramsOK() {
		// The rotor default must be set before calcBitmapSize runs below, because the bitmap size
		// depends on fRotors.
		if (fRotors < 1) {
			fRotors = 3;
			System.out.println(
					"Numer of Rotors not specified. Using Default (3)");
		}
		// Any later step that needs a destination can rely on fDestFile being non-null after this
		// point.
		if (fDestFile == null) {
			fDestFile = "new.key";
			System.out.println(
					"Destination File Name not specified writing "
					+ "key to new.key file in current path");
		}
		if (fKeyType == KT_BINIMAGE) {
			if (fSrcImageFile == null) {
				System.out.println(
						"Source Image File Name not specified");
				return false;
			} else {
				// This comparison is case-sensitive, unlike option matching, so "gen" is treated
				// as a file path. For GEN, the random image is written to fDestFile and the key is
				// then embedded into that same file.
				if (fSrcImageFile.equals(ARG_GEN_KEY_IMAGE)) {
					//will generate bitmap later use destination filename
					fSrcImageFile = fDestFile;
					//create Bitmap
					try {
						ImageFactory.saveRandomImageToFile(
								calcBitmapSize(), fDestFile);
					} catch (IOException e) {
						System.out.println("IO Error: Could not write Key File");
						e.printStackTrace();
						// If writing the image fails, returning false stops generation;
						// fSrcImageFile has already been redirected to fDestFile.
						return false;
					}
				}
			}
		}
		//all tests done
		System.out.println("Generation Key File ...");
		return true;
	}
	
	/**
	 * Writes the key to fDestFile. Only IOException is caught here, so other exceptions from
	 * KeyFactory propagate out of main.
	 */
	private void generateKeyFile() {
		//simply generating key file
		try {
			if (paramsOK()){
				if (fPassphrase == null) {
					KeyFactory.generateBinaryKey(
												fDestFile, 
												fRotors, 
												fNotches);
				} else {
					KeyFactory.generateCryptedBinaryKey(
												fDestFile, 
												fRotors, 
												fNotches,
												fPassphrase);
				}
				System.out.println("Writing Key DONE.");
			}
		} catch (IOException e) {
			System.out.println("ERROR: CAN NOT WIRZE BINARY KEY FILE");
			e.printStackTrace();
		}				
	}
	
	/**
	 * Embeds the key into fSrcImageFile, not fDestFile; the destination only matters when paramsOK
	 * has pointed the source at it in the GEN case.
	 */
	private void generateKeyImageFile() {
		//generating key hidden into the bitmap
		try {
			if (paramsOK()){
				if (fPassphrase == null) {
					KeyFactory.generateBinaryKeyIntoBitmap(
							fSrcImageFile, fRotors, fNotches);
				} else {
					KeyFactory.generateCryptedBinaryKeyIntoBitmap(
							fSrcImageFile, fRotors, fNotches, fPassphrase);
				}
				System.out.println("Writing Key DONE.");
			}
		} catch (IOException e) {
			System.out.println("IO ERROR: CAN NOT WRITE BINARY KEY FILE");
			e.printStackTrace();
		} catch (IllegalType e) {
			System.out.println("ERROR: Source image is not a legal BMP File");
			e.printStackTrace();
		} catch (KeyException e) {
			System.out.println("ERROR: Source image is not a legal File");
			e.printStackTrace();
		}				
	}
	
	private void runKeyGeneration() {
		// Help takes priority: when -help is present, no key is generated whatever other options
		// were given.
		if (!fPrintHelp) {
			switch (fKeyType) {
			case KT_NONE: 
				//Showing Info Message 
				System.out.println("Key Type not specified. Can not generate Key");
				break;
			case KT_BINFILE: 
				generateKeyFile();
				break;
			case KT_BINIMAGE: 
				generateKeyImageFile();
				break;
			// readParams only ever assigns the three KT constants, so this branch is not reached
			// from the command line.
			default:
				System.out.println("Key Type Unknown. Can not generate Key");
			}
		} else {
			printHelp();
		}
	}
	
    /**
     * Main Method starting generation
     */
    public static void main(String[] args) {
    	// plotArguments runs before paramsOK, so it shows the raw parsed values, without the
    	// defaults filled in later.
    	KeyGen myKeyGen = new KeyGen();
		myKeyGen.readParams(args);
		myKeyGen.plotArguments();
		myKeyGen.runKeyGeneration();
    	
    }

}
