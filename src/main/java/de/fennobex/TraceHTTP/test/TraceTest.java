package de.fennobex.TraceHTTP.test;

import de.fennobex.TraceHTTP.Tracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
* Traces HTTP requests and responses
 */

public class TraceTest {

	public static void main(String[] args) {
		
		
		// The tracer gets two Windows paths and System.out. The requests below are passed to it
		// after they run.
		Tracer myTrace = new Tracer("c:\\temp\\tracer\\trace.log","c:\\temp\\tracer\\myRun",System.out);
		
		try {
			// The four requests run in this order. The first exception skips the rest, because all
			// four share one try block.
			simpleGet(myTrace);	
			simplePost(myTrace);
			redirectGet(myTrace);
			putRequest(myTrace);
		} catch (UnsupportedOperationException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}			

	}
	
	/**
	 *  Makes a simple Get Request to the project home page
	 * 
	 * @param _tracer
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static void simpleGet ( Tracer _tracer) throws UnsupportedOperationException, IOException {		
		// Create a client with default configuration
		CloseableHttpClient httpclient = HttpClients.createDefault();
		// Define the type of the request and target
		HttpGet httpget = new HttpGet("https://www.project-home.example/");
		// Create a context to store request and response
		HttpClientContext context = HttpClientContext.create();
		//Perform the request
		HttpResponse httpresponse = httpclient.execute(httpget,context);
		// Trace the request/response through the tracer
		_tracer.put(httpget, httpresponse,context);
		httpclient.close();
	}
	
	/**
	 * Post request to "http://www.example.com"
	 * 
	 * @param _tracer
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static void simplePost (Tracer _tracer) throws UnsupportedOperationException, IOException {
		CloseableHttpClient client = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost("http://www.example.com");
		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair("username", "John"));
		params.add(new BasicNameValuePair("password", "pass"));
		// UrlEncodedFormEntity sends the pairs as a form body, here "username=John&password=pass".
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpClientContext context = HttpClientContext.create();
		// Each method builds its own client and context, so no cookies or connections carry over
		// between requests.
		CloseableHttpResponse response=client.execute(httpPost,context);
		_tracer.put(httpPost,response,context);
		client.close();
	}
	
	/**
	 * Get request to "http://www.redirect-site.example/"
	 * 
	 * @param _tracer
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static void redirectGet ( Tracer _tracer) throws UnsupportedOperationException, IOException {		
		CloseableHttpClient httpclient = HttpClients.createDefault();
		HttpGet httpget = new HttpGet("http://www.redirect-site.example/");
		HttpClientContext context = HttpClientContext.create();
		// The default client follows redirects for GET, so the traced response is the final one.
		// The context keeps the redirect locations.
		HttpResponse httpresponse = httpclient.execute(httpget,context);
		_tracer.put(httpget, httpresponse,context);
		httpclient.close();
	}
	
	/**
	 * Put Request to " https://jsonplaceholder.typicode.com/posts/1"
	 * 
	 * @param _tracer
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static void putRequest ( Tracer _tracer) throws UnsupportedOperationException, IOException {
		CloseableHttpClient httpclient = HttpClients.createDefault();
		HttpPut httpPut = new HttpPut("https://jsonplaceholder.typicode.com/posts/1");
		// The body is a fixed JSON string with id 1, matching the "/posts/1" resource in the URL.
		httpPut.setEntity(new StringEntity("{\"id\":1,\"title\":\"foo\",\"body\":\"bar\",\"userId\":1}"));
		HttpClientContext context = HttpClientContext.create();
		HttpResponse	response = httpclient.execute(httpPut,context);
		_tracer.put(httpPut,response,context);
		httpclient.close();
	}

}
