/*
 * Status and error part shared by JSON responses: an HTTP-style code with its reason phrase, and
 * an application error id with its message. setCode and setError each store the number and then
 * overwrite the matching text from a fixed table. To keep custom text, call setMessage or
 * setErrorMsg after them. The field initializers apply directly and do not go through these
 * tables.
 */
package de.fennobex.scapi.json.beans;

public class ResponseBody extends JSONBean {
	/**
	 * is send from the server to the client   <br>
	 * code stores the HTTP response value, message holds its description <br>
	 * error can contain the values of the constans ERR_* to identify the type of error  <br>
     * the errorMsg can hold a message explaining the error.
	 */
	

	private int code 			= 201;
	private String message 		= "OK";
	/**
	 * Naming ERR_NONE before its declaration is legal because it is a compile-time constant,
	 * inlined rather than read from a field that is not yet initialized.
	 */
	private int error 			= ERR_NONE;
	private String errorMsg 	= "";

	/*
	 * ERROR-IDs
	 */
	public static final int ERR_NONE = 0;
	public static final int ERR_JSON_MALFORMED = 1;
	public static final int ERR_NO_ACTION = 2;
	public static final int ERR_INVALID_ACTION = 3;
	public static final int ERR_NOT_IMPLEMENTED = 4;
	public static final int ERR_WRONG_KEY_PARAMS = 5;
	public static final int ERR_INVALID_KEY = 6;
	public static final int ERR_KEY_NOT_SET = 7;
	public static final int ERR_INVALID_FILE = 8;

	/**
	 * Jackson, which JSONFactory uses, takes JSON property names from these getters, so renaming
	 * one changes the serialized output.
	 */
	public int getCode()
	{
		return this.code;
	}
	public int getError()
	{
		return this.error;
	}
	public String getErrorMsg()
	{
		return this.errorMsg;
	}
	public String getMessage()
	{
		return this.message;
	}

	/**
	 * Example: setCode(404) stores 404 and sets message to Not Found; a code missing from the
	 * table, such as 302 or 418, gives UNKNOWN.
	 */
	public void setCode(int _code)
	{
		this.code = _code;
		switch(this.code)
		{
			// Only 2xx, 4xx and 5xx codes are listed, so every 1xx or 3xx code falls through to
			// the default.
			case 200:
				this.setMessage("OK");
				break;
			case 201:
				this.setMessage("Created");
				break;
			case 202:
				this.setMessage("Accepted");
				break;
			case 203:
				this.setMessage("Non-Authoritative Information");
				break;
			case 204:
				this.setMessage("No Content");
				break;
			case 205:
				this.setMessage("Reset Content");
				break;
			case 400:
				this.setMessage("Bad Request");
				break;
			case 401:
				this.setMessage("Unauthorized");
				break;
			case 403:
				this.setMessage("Forbidden");
				break;
			case 404:
				this.setMessage("Not Found");
				break;
			case 405:
				this.setMessage("Method Not Allowed");
				break;
			case 406:
				this.setMessage("Not Acceptable");
				break;
			case 407:
				this.setMessage("Proxy Authentication Required");
				break;
			case 408:
				this.setMessage("Request Timeout");
				break;
			case 409:
				this.setMessage("Conflict");
				break;
			case 410:
				this.setMessage("Gone");
				break;
			case 411:
				this.setMessage("Length Required");
				break;
			case 412:
				this.setMessage("Precondition Failed");
				break;
			case 413:
				this.setMessage("Request Entity Too Large");
				break;
			case 414:
				this.setMessage("Request-URI Too Long");
				break;
			case 415:
				this.setMessage("Unsupported Media Type");
				break;
			case 416:
				this.setMessage("Requested Range Not Satisfiable");
				break;
			case 417:
				this.setMessage("Expectation Failed");
				break;
			case 426:
				this.setMessage("Upgrade Required");
				break;
			case 428:
				this.setMessage("Precondition Required");
				break;
			case 429:
				this.setMessage("Too Many Requests");
				break;
			case 431:
				this.setMessage("Request Header Fields Too Large");
				break;
			case 451:
				this.setMessage("Unavailable For Legal Reasons");
				break;

			case 500:
				this.setMessage("Internal Server Error");
				break;
			case 501:
				this.setMessage("Not Implemented");
				break;
			case 502:
				this.setMessage("Bad Gateway");
				break;
			case 503:
				this.setMessage("Service Unavailable");
				break;
			case 504:
				this.setMessage("Gateway Timeout");
				break;
			case 505:
				this.setMessage("HTTP Version Not Supported");
				break;
			case 510:
				this.setMessage("Not Extended");
				break;
			case 511:
				this.setMessage("Network Authentication Required");
				break;

			default:
				this.setMessage("UNKNOWN");
				break;
		}
	}
	/**
	 * Example: setError(ERR_INVALID_KEY) stores 6 and sets errorMsg to Invalid or corrupted Key;
	 * ERR_NONE clears it to the empty string, and any id outside 0 to 8 gives UNKNOWN.
	 */
	public void setError(int _error)
	{
		this.error = _error;
		switch(this.error)
		{
			case ResponseBody.ERR_NONE:
				this.setErrorMsg("");
				break;
			case ResponseBody.ERR_JSON_MALFORMED:
				this.setErrorMsg("JSON malformed");
				break;
			case ResponseBody.ERR_NO_ACTION:
				this.setErrorMsg("No Action requested");
				break;
			case ResponseBody.ERR_INVALID_ACTION:
				this.setErrorMsg("Invalid Action requested");
				break;
			case ResponseBody.ERR_NOT_IMPLEMENTED:
				this.setErrorMsg("Function not jet available");
				break;
			case ResponseBody.ERR_WRONG_KEY_PARAMS:
				this.setErrorMsg("Invalid Parameters for Key generation the params 'walzen' and 'kerben' must be integer values");
				break;
			case ResponseBody.ERR_INVALID_KEY:
				this.setErrorMsg("Invalid or corrupted Key");
				break;	
			case ResponseBody.ERR_KEY_NOT_SET:
				this.setErrorMsg("No Key set in the current Session");
				break;
			case ResponseBody.ERR_INVALID_FILE:
				this.setErrorMsg("File is not valid");
				break;
			
			default:
				this.setErrorMsg("UNKNOWN");
				break;
		}
	}
	/**
	 * Replaces the text chosen by setError, so it must be called after setError, which would
	 * overwrite it otherwise.
	 */
	public void setErrorMsg(String _msg)
	{
		this.errorMsg = _msg;
	}
	/**
	 * Call this after setCode, which overwrites message with its table text.
	 */
	public void setMessage(String _msg)
	{
		this.message = _msg;
	}
	
}
