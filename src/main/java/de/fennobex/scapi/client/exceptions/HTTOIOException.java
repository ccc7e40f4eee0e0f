/*
 * Checked exception derived from EHTTPError, so a catch of EHTTPError also catches it; its
 * constructors only forward to the parent.
 */
package de.fennobex.scapi.client.exceptions;

public class HTTOIOException extends EHTTPError{
	private static final long serialVersionUID = 8871462796801082172L;
	public HTTOIOException()
	{
		super();
	}
	public HTTOIOException(String pMessage)
	{
		super(pMessage);
	}
	public HTTOIOException(Throwable pThrow)
	{
		super(pThrow);
	}
	public HTTOIOException(String pMessage, Throwable pThrow)
	{
		super(pMessage,pThrow);
	}
	/**
	 * The suppression and stack-trace flags reach Throwable unchanged through EHTTPError.
	 */
	public HTTOIOException(String pMessage, Throwable pThrow, boolean pEnableSuppression,boolean pWritableStackTrace)
	{
		super(pMessage,pThrow,pEnableSuppression,pWritableStackTrace);
	}
}
