/*
 * Entry point of the upload client, run from the command line. main parses the arguments into a
 * RunTimeInfo and prints them. Only if paramsOK passes does it dispatch the selected command. The
 * one RunTimeInfo is read by every step and is also handed to the CryptWorker and HTTPWorker built
 * for an upload. An upload gets the payload as a list of string pieces and sends each piece as its
 * own JSON request.
 */
package de.fennobex.scapi.client;

import de.fennobex.scapi.client.config.RunTimeInfo;
import de.fennobex.scapi.client.exceptions.EHTTPError;
import de.fennobex.scapi.client.worker.CryptWorker;
import de.fennobex.scapi.client.worker.HTTPWorker;
import de.fennobex.scapi.json.JSONFactory;
import de.fennobex.scapi.json.beans.FileUploadRequest;
import de.calrovio.simplecrypt.exceptions.CouldNotReadValidKey;
import de.calrovio.simplecrypt.exceptions.IllegalType;
import de.calrovio.simplecrypt.exceptions.KeyException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class scAPIClient {
	/**
	 * Set once in the constructor; every other method dereferences it.
	 */
	private RunTimeInfo fRTI = null;
	
	/**
	 * print arguments for debugging 
	 */
	private void plotArguments() {
		fRTI.plotArguments();		
	}
	
	
	/**
	 * check parameters if valid to run the job. If not, produce an error message <BR>
	 * <B> This is where we should really script out the needes tests </B>
	 * @return OK - flag - parameters are ok if true
	 */
	private boolean paramsOK() {
		
		// The checks run in this order and stop at the first failure, so -help takes priority over
		// any missing setting. A missing key type is not an error: the default is written into the
		// shared fRTI in place.
		if ( fRTI.isPrintHelp() == true) {
			fRTI.printHelp();
			return false;
		}
		
		//is source file name specified?
		if (fRTI.getSrcFile() == null ) {
			System.out.println("Source File Name not specified.");
			return false;
		}

		//is key file name specified?
		if (fRTI.getKeyFile() == null ) {
			System.out.println("Key File Name not specified. Can not Crypt File");
			return false;
		}

		if ( fRTI.getKeyType() == RunTimeInfo.KT_NONE) {
			System.out.println( "Key Type not specified using default Type "+fRTI.getDefaultKeyType() );
			fRTI.setDefaultKeyType();
		}
		
		// The command is checked last, so the default key-type message can appear even when the
		// run is then rejected for a missing command.
		if ( fRTI.getCmdType() == RunTimeInfo.CT_NONE ) {
			System.out.println( "Command not specified ");
			return false;
		}
				
		//check ok return value
		return true;
	}
	
	private void runCommand() {

		// paramsOK has already rejected CT_NONE, so that case is reached only if runCommand is
		// called without the check.
		switch (fRTI.getCmdType()) {
		case RunTimeInfo.CT_NONE :
			System.out.println("Unknown Command doing nothing");
			break;
		case RunTimeInfo.CT_UPLOAD :
			runUpload();
			break;
		case RunTimeInfo.CT_DOWNLOAD:
			System.out.println("Do Download ... not implemented jet");
			break;
		default:
			System.out.println("Unknown Command doing nothing");
			break;
		}
	
	}
	private void runUpload() {
		String reqPayload = null;
		
		CryptWorker cryWork = new CryptWorker(fRTI); 
		HTTPWorker httpWork = new HTTPWorker(fRTI);
		
		
		System.out.println("Do Upload");
		try {
			System.out.println("01 - GetFile");
			// Each list entry becomes one upload request, and the list size is the piece count
			// announced in every request.
			ArrayList <String> fileParts = cryWork.getPayloadFile();
			System.out.println("GetFile DONE");
	
			//Init file Upload Request Transmission Object 
			//This one is used as template to spilt file
			int pieceCount = fileParts.size();
			// One request object serves all pieces. Key, file name and piece total stay fixed,
			// while file and part are overwritten before each serialization.
			FileUploadRequest upReq = new FileUploadRequest();
			upReq.setKey("DEFAULT");
			upReq.setFileName(fRTI.getSrcFileName());
			upReq.setPieces(pieceCount);
			if ( pieceCount > 1 ) {
				System.out.println("File too large. Splitting it in "+Integer.toString(pieceCount) + " pieces");
			}
			// Parts are numbered from 1 while the list is indexed from 0, hence chNo-1. For 3
			// pieces the requests carry parts 1, 2 and 3 with entries 0, 1 and 2.
			for ( int chNo = 1; chNo <= pieceCount; chNo++) {
				upReq.setFile(fileParts.get(chNo-1));
				upReq.setPart(chNo);
				reqPayload = JSONFactory.getJSON(upReq);
				System.out.println("03 - send Request ("+Integer.toString(chNo)+"/"+Integer.toString(pieceCount)+")");
				// Requests go out one at a time. An exception here ends the loop, and pieces
				// already sent stay sent.
				httpWork.sendFileUpload(reqPayload);
				System.out.println("03 - Request sent");
			}
			System.out.println("Upload DONE");
			
		} catch (FileNotFoundException e) {
			System.out.println("ERROR SourceFile not Found. Can not Encrypt File");
			System.out.println("Upload FAILED");
			e.printStackTrace();
		} catch (CouldNotReadValidKey e) {
			System.out.println("ERROR Key Invalid. Can not Encrypt File");
			System.out.println("Upload FAILED");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IO ERROR. Can not Encrypt File");
			System.out.println("Upload FAILED");
			e.printStackTrace();
		} catch (IllegalType e) {
			// IllegalType can come from either the key or the source file, so couldReadKey decides
			// which message fits.
			if (cryWork.couldReadKey()) {
				System.out.println("ERROR. Source File File is not of valid Type");
			} else {
				System.out.println("ERROR. Key File is not a valid BMP");
			}
			System.out.println("Upload FAILED");
			e.printStackTrace();
		} catch (KeyException e) {
			System.out.println("ERROR Could not read Key");
			System.out.println("Upload FAILED");
			e.printStackTrace();
		} catch (EHTTPError e) {
			System.out.println("ERROR HTTP Request failed");
			System.out.println("Upload FAILED");
			e.printStackTrace();
		}
	}

	
	public scAPIClient(  String[] args) {
		fRTI = new RunTimeInfo(args); 
		
	}
	
	
	public static void main(String[] args) {
		scAPIClient myClient = new scAPIClient(args);
		myClient.plotArguments();
		
		//check if program can run
		if (myClient.paramsOK()) {
			//run the selected command 
			myClient.runCommand();
		}
	}

}
