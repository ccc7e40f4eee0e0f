/*
 * Checked exception that HTTPWorker.sendFileUpload throws when the HTTP client reports a
 * ClientProtocolException; only the message is carried over.
 */
package de.fennobex.scapi.client.exceptions;

/**
 * Extending EHTTPError lets callers of sendFileUpload handle both failure kinds with one catch
 * clause.
 */
public class HTTPProtocolException extends EHTTPError{
	private static final long serialVersionUID = -5248313741820201633L;
	public HTTPProtocolException()
	{
		super();
	}
	public HTTPProtocolException(String pMessage)
	{
		super(pMessage);
	}
	public HTTPProtocolException(Throwable pThrow)
	{
		super(pThrow);
	}
	public HTTPProtocolException(String pMessage, Throwable pThrow)
	{
		super(pMessage,pThrow);
	}
	public HTTPProtocolException(String pMessage, Throwable pThrow, boolean pEnableSuppression,boolean pWritableStackTrace)
	{
		super(pMessage,pThrow,pEnableSuppression,pWritableStackTrace);
	}
}
