/*
 * Turns command-line arguments into settings for the upload client and hands them out through
 * getters. The constructor runs readParams once over the arguments. Every field starts at a
 * default and is overwritten only by a matching argument, so when an option is repeated the last
 * one wins. Derived values such as the request URL, the port and the source file name are computed
 * on each call from the current fields. printHelp and plotArguments only write to standard output.
 */
package de.fennobex.scapi.client.config;

import java.nio.file.Path;
import java.nio.file.Paths;

public class RunTimeInfo {
	
	//Available Arguments
	private static final String ATYPE_CMD			="-cmd:";
	private static final String ATYPE_KEYTYPE		="-keytype:";
	private static final String ATYPE_KEYFILE		="-key:";
	private static final String ATYPE_PASSPHRASE	="-phrase:";
	private static final String ATYPE_IN_File		="-in:";
	/**
	 * -help and -traceon end without a colon and carry no value; their presence alone sets a flag.
	 */
	private static final String ATYPE_HELP			="-help";

	private static final String ATYPE_WEB_LOG			= "-weblog:";
	private static final String ATYPE_WEB_HOST			= "-host:";
	private static final String ATYPE_WEB_ENDPOINT		= "-endpoint:";
	private static final String ATYPE_WEB_PROTOCOL		= "-protocol:";
	private static final String ATYPE_WEB_PROXY			= "-proxy:";
	private static final String ATYPE_WEB_PROXY_PORT	= "-proxyport:";

	private static final String ATYPE_WEB_TRACE			= "-traceon";
	private static final String ATYPE_CHUNK_SIZE		= "-chunksize:";	
		
	//defined Key Value	
	public static final String KEY_BINFILE   	= "FILE" ;
	public static final String KEY_BINIMAGE  	= "IMAGE" ;

	//defined Web Settings Value
	public static final String WEB_PROTO_HTTP	= "HTTP";
	public static final String WEB_PROTO_HTTPS	= "HTTPS";
	
	//defined commands
	public static final String CMD_UPLOAD   	= "UP" ;

	//internal Key Type Values
	public static final int KT_NONE   		= 0 ;
	public static final int KT_BINFILE   	= 1 ;
	public static final int KT_BINIMAGE  	= 2 ;
	
	//internal Command Type Values
	public static final int CT_NONE   		= 0 ;
	public static final int CT_UPLOAD   	= 1 ;
	public static final int CT_DOWNLOAD  	= 2 ;
	
	//Runtime values 
	private int 	fKeyType 	= KT_NONE;
	private int		fCmdType 	= CT_NONE;
	/**
	 * 3145728 bytes is 3 × 1024 × 1024; -chunksize: replaces it.
	 */
	private int 	fChunkSize  = 3145728; // 3 MB
	/**
	 * Only meaningful when a proxy host is given; useProxy decides that from fWebProxy alone.
	 */
	private int   	fProxyPort  = 8080;
	
	/**
	 * null means no passphrase was given, and getHasPassphrase tests exactly this.
	 */
	private String 	fPassphrase = null;
	private String 	fSrcFile    = null;
	private String 	fKeyFile    = null;
	
	private String 	fWebLogFile    	= "http_trace.log";
	/**
	 * Lowercase default, but getWebPort compares case-insensitively, so "http" and "HTTP" behave
	 * the same.
	 */
	private String 	fWebProtocol 	= "http";
	private String	fWebHost		= "api-server.example";
	private String	fWebEndpoint   	= "scAPI/Trans";
	/**
	 * null means no proxy.
	 */
	private String	fWebProxy		= null;
	
    
	
	
	private boolean fPrintHelp 	= false;
	private boolean fTraceWeb 	= false;
	
	
	/**
	 * Every argument is tested against every prefix, with no else chain. No prefix is a prefix of
	 * another, so each argument sets at most one setting: for example "-proxyport:5" does not
	 * start with "-proxy:", and "-keytype:" does not start with "-key:". Unknown arguments are
	 * ignored silently.
	 */
	private void readParams (String[] args) {
		
		for (int i=0;i<args.length;i++) {
			// Prefixes are matched against the lowercased argument, and key-type and command
			// values against the uppercased one, so case is ignored there. Values taken with
			// substring keep their original case, e.g. "-In:C:\Data\a.txt" gives "C:\Data\a.txt".
			String thisArg = args[i];
			//is it a argument with a specified key type
			if (thisArg.toLowerCase().startsWith(ATYPE_KEYTYPE)) {
				//is is key file 
				if (thisArg.toUpperCase().endsWith(KEY_BINFILE)) {
					// A value ending in neither FILE nor IMAGE leaves the key type unchanged.
					fKeyType = KT_BINFILE;
				}
				//if it is a key image 
				if (thisArg.toUpperCase().endsWith(KEY_BINIMAGE)) {
					fKeyType = KT_BINIMAGE;
				}
				
			}

			//is it a argument with a specified command type
			if (thisArg.toLowerCase().startsWith(ATYPE_CMD)) {
				//is it the upload command
				if (thisArg.toUpperCase().endsWith(CMD_UPLOAD)) {
					// Any value ending in UP selects upload, e.g. "-cmd:up". Other values leave
					// fCmdType at CT_NONE, which scAPIClient.paramsOK then rejects.
					fCmdType = CT_UPLOAD;
				}				
			}

			//is it a argument which specifies the passphrase
			if (thisArg.toLowerCase().startsWith(ATYPE_PASSPHRASE)) {
				// An empty value ("-phrase:") stores "", which still counts as a passphrase in
				// getHasPassphrase.
				fPassphrase = thisArg.substring(ATYPE_PASSPHRASE.length());
			}
			
			//is it a argument which specifies the input channel
			if (thisArg.toLowerCase().startsWith(ATYPE_IN_File)) {
				fSrcFile = thisArg.substring(ATYPE_IN_File.length());
			}

			//is it a argument which specifies the key file
			if (thisArg.toLowerCase().startsWith(ATYPE_KEYFILE)) {
				fKeyFile = thisArg.substring(ATYPE_KEYFILE.length());
			}

			
			//is it a argument which specifies the web log file
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_LOG)) {
				fWebLogFile = thisArg.substring(ATYPE_WEB_LOG.length());
			}
			
			//is the Protocol the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_PROTOCOL)) {
				fWebProtocol = thisArg.substring(ATYPE_WEB_PROTOCOL.length());
			}

			//is the Host the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_HOST)) {
				fWebHost = thisArg.substring(ATYPE_WEB_HOST.length());
			}
			
			//is the Endpoint the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_ENDPOINT)) {
				fWebEndpoint = thisArg.substring(ATYPE_WEB_ENDPOINT.length());
			}

			//is the Proxy the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_PROXY)) {
				fWebProxy = thisArg.substring(ATYPE_WEB_PROXY.length());
			}
			
			//is the Chunk Size the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_CHUNK_SIZE)) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
				// propagates out of the constructor.
				fChunkSize = Integer.parseInt(thisArg.substring(ATYPE_CHUNK_SIZE.length()));
			}
			
			//is the Proxy Port the argument talking about
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_PROXY_PORT)) {
				// Parsed the same way as the chunk size; "-proxyport:3128" gives 3128.
				fProxyPort = Integer.parseInt(thisArg.substring(ATYPE_WEB_PROXY_PORT.length()));
			}
					
			
			//Help Message and exit?
			if (thisArg.toLowerCase().startsWith(ATYPE_HELP)) {
				// This is a prefix match, so any argument starting with -help sets the flag, and
				// parsing still continues over the remaining arguments.
				fPrintHelp =true;
			}

			//trace Web
			if (thisArg.toLowerCase().startsWith(ATYPE_WEB_TRACE)) {
				fTraceWeb =true;
			}

			
		}
		
	}

	/**
	 * Prints each option prefix followed by its description. The host and endpoint defaults are
	 * typed into the text, so changing fWebHost or fWebEndpoint does not change what is printed
	 * here.
	 */
	public void printHelp() {
		System.out.println("");
		System.out.println("Simplecrypt API Client Help");
		System.out.println("This is a client for the scAPI (Rest API for Simplecrypt)");
		System.out.println("For more Information refer to ");
		System.out.println("http://api-server.example/dokuwiki/doku.php?id=scapi_home");     
		System.out.println("Options:");
		System.out.print(ATYPE_CMD);
		System.out.println("        --> Command what to do:");
		System.out.print("                 Upload to API  = ");
		System.out.println(CMD_UPLOAD);
		System.out.print(ATYPE_KEYTYPE);
		System.out.println("    --> Type of key to be used supported are: "+KEY_BINFILE+" (simple binary File) or "+KEY_BINIMAGE+" (Hidden into an image)");
		System.out.print(ATYPE_PASSPHRASE);
		System.out.println("     --> Passphrase to decrpyt the key. If not specified, the key will be read as plain");
		System.out.print(ATYPE_KEYFILE);
		System.out.println("        --> Name and path of the key file to be used (must be of specified type");
		System.out.print(ATYPE_IN_File);
		System.out.println("         --> Name and path of the file to be decrypted");

		System.out.print(ATYPE_WEB_LOG);
		System.out.println("     --> Name and path of the file to log HTTP details to");
		System.out.print(ATYPE_WEB_PROTOCOL);
		System.out.println("   --> Protocol for Web Requests (HTTP or HTTPS) Default="+WEB_PROTO_HTTP );
		System.out.print(ATYPE_WEB_HOST);
		System.out.println("       --> Host to send the request to Default =api-server.example" );
		System.out.print(ATYPE_WEB_ENDPOINT);
		System.out.println("   --> Endpoint to send the request to Default =scAPI/Trans" );
		System.out.print(ATYPE_WEB_PROXY);
		System.out.println("      --> Hostname of a proxy server");
		System.out.print(ATYPE_WEB_PROXY_PORT);
		System.out.println("--> Port of a proxy server (8080 is default)");
		System.out.print(ATYPE_CHUNK_SIZE);
		System.out.println("  --> Size of bytes per File chunk should not exceed 4 MB");
		System.out.print(ATYPE_WEB_TRACE);
		System.out.println("     --> Turns on the automatic Web Tracing");
		
		
		System.out.print(ATYPE_HELP);
		System.out.println("        --> showing this page");
	}
	
	/**
	 * Prints the current settings for debugging, including the URL built by getWebURL; the command
	 * type is not among them.
	 */
	public void plotArguments () {
		System.out.print("fKeyType=      ");
		System.out.println(fKeyType);
		System.out.print("fPassphrase=   ");
		System.out.println(fPassphrase);
		System.out.print("fSrcFile=      ");
		System.out.println(fSrcFile);
		System.out.print("fKeyFile=      ");
		System.out.println(fKeyFile);
		System.out.print("fWebLogFile=   ");
		System.out.println(fWebLogFile);
		System.out.print("fWebURL=       ");
		System.out.println(getWebURL());
		System.out.print("fWebProxy=     ");
		System.out.println(fWebProxy);
		System.out.print("fWebProxyPort= ");
		System.out.println(fProxyPort);
		System.out.print("fChunkSize=    ");
		System.out.println(fChunkSize);
		System.out.print("fPrintHelps=   ");
		System.out.println(fPrintHelp);
		System.out.print("fTraceWeb  =   ");
		System.out.println(fTraceWeb);
	}
	
	
	/**
	 * readParams runs here, so all getters see the parsed values as soon as the object exists, and
	 * a bad number in -chunksize: or -proxyport: makes construction fail.
	 */
	public RunTimeInfo(String[] args) {
		super();
		readParams(args);
	}
	
	/**
	 * Called by scAPIClient.paramsOK when no -keytype: argument was recognised.
	 */
	public void setDefaultKeyType() {
		fKeyType = KT_BINFILE;
	}
	
	/**
	 * Returns the name, not the int code that setDefaultKeyType stores.
	 */
	public String getDefaultKeyType() {
		return KEY_BINFILE;
	}
	
	/**
	 * True for any non-null passphrase, including an empty one.
	 */
	public boolean getHasPassphrase() {
		if ( fPassphrase != null) {
			return true;
		} else {
			return false;
		}
	}

	public int getKeyType() {
		return fKeyType;
	}
	public int getCmdType() {
		return fCmdType;
	}	
	public String getPassphrase() {
		return fPassphrase;
	}

	public String getSrcFile() {
		return fSrcFile;
	}

	public String getKeyFile() {
		return fKeyFile;
	}

	/**
	 * fSrcFile must be set, since Paths.get(null) throws NullPointerException. Only the last path
	 * element is returned, e.g. "/data/in/report.pdf" gives "report.pdf".
	 */
	public String getSrcFileName() {
		Path path = Paths.get(fSrcFile);
		return path.getFileName().toString();
	}

	public boolean isPrintHelp() {
		return fPrintHelp;
	}

	public boolean traceWeb() {
		return fTraceWeb;
	}
	
	public String getWebLogFile() {
		return fWebLogFile;
	}
	
	public String getWebURL() {
		return fWebProtocol+"://"+fWebHost+"/"+fWebEndpoint;
	}
	
	public String getWebProxy () {
		return fWebProxy;
	}
	
	/**
	 * The port is never consulted here, because it always has a value.
	 */
	public boolean useProxy () {
		if ( fWebProxy != null){
			return true;
		} else {
			return false;
		}
	}
	
	public String getWebHost() {
		return fWebHost;
	}
	
	public int getChunkSize () {
		return fChunkSize;
	}
	
	public int getProxyPort() {
		return fProxyPort;
	}

	public String getWebEndpoint() {
		return fWebEndpoint;
	}

	public String getWebProtocol() {
		return fWebProtocol;
	}
	/**
	 * Returns the port depending on the protocol
	 * 
	 * @return 80 for HTTP, 443 for HTTPS
	 */
	public int getWebPort() {
		// Only "HTTPS", in any case, yields 443; any other protocol string, e.g. "ftp", falls back
		// to 80.
		int result = 80;
		if (WEB_PROTO_HTTPS.equalsIgnoreCase(fWebProtocol)) {
			result = 443;
		}
		return result;
	}

}
