/*
 * Sends one string body to the configured server as an HTTP PUT and records the exchange. The
 * constructor picks a recording Tracer or a SilentTracer from the run-time settings.
 * sendFileUpload calls putFile, which creates a new client on each call and can route the request
 * through a proxy. putFile then sends the body, prints the server reply and writes the trace file.
 * The cookie store is shared by every call on one worker, so cookies set in one reply are sent
 * with the next PUT.
 */
package de.fennobex.scapi.client.worker;

import de.fennobex.TraceHTTP.SilentTracer;
import de.fennobex.TraceHTTP.Tracer;
import de.fennobex.scapi.client.config.RunTimeInfo;
import de.fennobex.scapi.client.exceptions.EHTTPError;
import de.fennobex.scapi.client.exceptions.HTTPProtocolException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HTTPWorker {
	private RunTimeInfo fRTI = null;
private Tracer fTrace = null;
private CookieStore cookieStore = new BasicCookieStore();
	private void putFile(String _body) throws ClientProtocolException, IOException
	{
CloseableHttpClient httpclient = HttpClients.createDefault();
HttpHost targetHost = new HttpHost(fRTI.getWebHost(), fRTI.getWebPort(), fRTI.getWebProtocol());
HttpClientContext context = HttpClientContext.create();
HttpPut httpPut = new HttpPut(fRTI.getWebURL());
if(fRTI.useProxy())
{
    // The proxy host always gets RunTimeInfo.WEB_PROTO_HTTP as its scheme, whatever getWebProtocol
    // returns for the target.
    HttpHost proxyHost = new HttpHost(fRTI.getWebProxy(), fRTI.getProxyPort(),RunTimeInfo.WEB_PROTO_HTTP);
    RequestConfig config = RequestConfig.custom()
        .setProxy(proxyHost)
        .build();
    httpPut.setConfig(config);
}
httpPut.setEntity(new StringEntity(_body));
 context.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
System.out.println("Transfer Data ...");
// The request goes to targetHost with the PUT's URL as its path, and the context supplies the
// shared cookies.
HttpResponse response = httpclient.execute(targetHost, httpPut, context);
System.out.println("Transfer complete");
fTrace.put(httpPut, response, context);
System.out.println("Server Response:");
System.out.println(fTrace.getLastResponseBody());
// saveTraceToFile is called once per upload, whichever tracer the constructor chose.
fTrace.saveTraceToFile(fRTI.getWebLogFile());
// the body is read by now; closing the client closes its connection and the response
httpclient.close();
	}
	
	
	public HTTPWorker(RunTimeInfo _RTI)
	{
		/**
		 * Does the network transfer of the file. If enabled, all communication
		 * is traced with the TraceHTTP Library and can be written to file.
		 */
		fRTI = _RTI;
		if(fRTI.traceWeb())
		{
			fTrace = new Tracer(null,null,null);
		}
		else fTrace = new SilentTracer();
	}
	
	public void sendFileUpload(String _body) throws EHTTPError
	{
	    /**
	     * connects to the server and sends the encrypted datachunks.
	     */	
			try {
		putFile(_body);
			} catch (ClientProtocolException e) {
		// ClientProtocolException is a subclass of IOException, so this catch must come before the
		// IOException one or it would never be reached.
		throw new HTTPProtocolException(e.getMessage());
			} catch (IOException e) {
		throw new EHTTPError(e.getMessage());
			}
	}

}
