/*
 * Checked exception at the root of the client's HTTP errors; HTTOIOException and
 * HTTPProtocolException extend it, and each constructor passes its arguments unchanged to
 * Exception.
 */
package de.fennobex.scapi.client.exceptions;

public class EHTTPError extends Exception{
	private static final long serialVersionUID = -4359346897145889169L;
	public EHTTPError()
	{
		super();
	}
	public EHTTPError(String pMessage)
	{
		super(pMessage);
	}
	public EHTTPError(Throwable pThrow)
	{
		super(pThrow);
	}
	public EHTTPError(String pMessage, Throwable pThrow)
	{
		super(pMessage,pThrow);
	}
	public EHTTPError(String pMessage, Throwable pThrow, boolean pEnableSuppression,boolean pWritableStackTrace)
	{
		super(pMessage,pThrow,pEnableSuppression,pWritableStackTrace);
	}
}
