/*
 * Wraps one request, its response and an optional client context, and renders them as a sectioned
 * CRLF-separated text trace. getFullTrace includes a request, redirection or response section only
 * for the parts that are non-null. The request and response sections list the request line or
 * status, then headers, then the body. Bodies are read from the entity content streams on first
 * access and cached in fields, so repeated trace calls reuse the same text and do not read the
 * streams again.
 */
package de.fennobex.TraceHTTP.struct;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Scanner;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.protocol.HttpClientContext;

public class HttpActionItem {

    private HttpRequest        fReq = null;
    private HttpResponse       fRes = null;
    private HttpClientContext  fCon = null;
    /**
     * Null means not yet read. Once read, even an empty or error text stays cached.
     */
    private String             fResBody = null;
    private String             fReqBody = null;

    public HttpActionItem( HttpRequest _Req, HttpResponse _Res, HttpClientContext _con ) {
        fReq = _Req;
        fRes = _Res;
        fCon = _con;
    }

    public String getResponseBody() {
        if ( fResBody == null ) {
            // For a non-repeatable entity this consumes its content, so the caller cannot read the
            // same stream afterwards.
            fResBody = readResponseBody();
        }
        return fResBody;
    }

    public String getRequestBody() {
        if ( fReqBody == null ) {
            fReqBody = readRequestBody();
        }
        return fReqBody;
    }

    public String getRequestTrace() {
        String result = "";

        // A null request yields an empty string rather than a partial section.
        if ( hasRequest() ) {
            result = "URI     : " + fReq.getRequestLine().getUri() + "\r\n";
            result += "Method  : " + fReq.getRequestLine().getMethod() + "\r\n";
            result += "Version : " + fReq.getProtocolVersion() + "\r\n";
            result += "HEADER" + "\r\n";
            result += getRequestHeaderTrace();
            result += "BODY" + "\r\n";
            result += getRequestBodyTrace();
        }

        return result;
    }

    public boolean hasContext() {
        if ( fCon != null )
            return true;
        return false;
    }

    public boolean hasRequest() {
        if ( fReq != null )
            return true;
        return false;
    }

    public boolean hasResponse() {
        if ( fRes != null )
            return true;
        return false;
    }

    /**
     * Dereferences the response without checking it; getFullTrace calls this only when hasResponse
     * is true.
     */
    public String getResponseTrace() {

        String result = "";

        result += fRes.getStatusLine() + "\r\n";
        result += "HEADER" + "\r\n";
        result += getResponseHeaderTrace();
        result += "BODY" + "\r\n";
        result += getResponseBodyTrace();

        return result;
    }

    public String getResponseBodyTrace() {
        return getResponseBody();
    }

    public String getRequestBodyTrace() {
        return getRequestBody();
    }

    public HttpRequest getRequest() {
        return fReq;
    }

    public HttpResponse getResponse() {
        return fRes;
    }

    public String getFullTrace() {
        String result = "";

        if ( hasRequest() ) {
            result += "----------------Request-------------------\r\n";
            result += getRequestTrace();
            result += "----------------Request END---------------\r\n";
        }

        // The redirection section depends on the context alone, so it appears even for an item
        // without a response.
        if ( hasContext() ) {
            result += "----------------Redirections--------------\r\n";
            result += getRedirections();
            result += "----------------Redirections END----------\r\n";
        }

        if ( hasResponse() ) {
            result += "----------------Response------------------\r\n";
            result += getResponseTrace();
            result += "----------------Response END--------------\r\n";
        }

        return result;
    }

    /**
     * Three outcomes: no context gives "", a context whose redirect list is null gives "NONE\r\n",
     * and a list of two URIs gives two CRLF-terminated ASCII lines.
     */
    public String getRedirections() {
        String result = "";

        List<URI> redirectLocations = null;

        if ( hasContext() ) {
            redirectLocations = fCon.getRedirectLocations();

            if ( redirectLocations != null ) {
                for ( URI uri : redirectLocations ) {
                    result += uri.toASCIIString() + "\r\n";
                }
            } else {
                result = "NONE" + "\r\n";
            }
        }
        return result;
    }

    /**
     * hasNext checks for a further token, so trailing whitespace-only lines are dropped. Each kept
     * line is re-terminated with CRLF; for example, "a\nb\n\n" becomes "a\r\nb\r\n".
     */
    private String getBodyTrace( Scanner _sc ) {
        String result = "";

        while ( _sc.hasNext() ) {
            result += _sc.nextLine() + "\r\n";
        }

        return result;
    }

    private String readRequestBody() {
        String result = "";
        InputStream myBody = null;

        // Only entity-enclosing requests that hold an entity carry a body here; any other request
        // gives "".
        if ( hasRequest() && ( fReq instanceof HttpEntityEnclosingRequestBase )
                && ( ( HttpEntityEnclosingRequestBase )fReq ).getEntity() != null ) {
            // On a read failure the message text becomes the body, and getRequestBody caches it
            // like real content.
            try {
                HttpEntityEnclosingRequestBase myRequest = ( HttpEntityEnclosingRequestBase )fReq;
                myBody = new BufferedInputStream( myRequest.getEntity().getContent() );
                // Scanner(InputStream) decodes with the platform default charset, which may differ
                // from the body's declared charset.
                Scanner sc = new Scanner( myBody );
                result = getBodyTrace( sc );
            } catch ( UnsupportedOperationException e ) {
                result = "Could not Read Body UnsupportedOperationException:" + e.getLocalizedMessage();
            } catch ( IOException e ) {
                result = "Could not Read Body IOException:" + e.getLocalizedMessage();
            }
        }
        return result;
    }

    private String readResponseBody() {
        String result = "";
        InputStream myBody = null;

        // A response without an entity, such as a 204 or HEAD reply, gives "".
        if ( hasResponse() && fRes.getEntity() != null ) {
            try {
                myBody = new BufferedInputStream( fRes.getEntity().getContent() );
                Scanner sc = new Scanner( myBody );
                result = getBodyTrace( sc );
            } catch ( UnsupportedOperationException e ) {
                result = "Could not Read Body UnsupportedOperationException:" + e.getLocalizedMessage();
            } catch ( IOException e ) {
                result = "Could not Read Body IOException:" + e.getLocalizedMessage();
            }
        }
        return result;
    }

    private String getResponseHeaderTrace() {

        String result = "";

        // Each header appears on its own "Name : value" line in message order, and repeated header
        // names are kept.
        Header[] headers = fRes.getAllHeaders();

        for ( Header header : headers ) {
            result += header.getName() + " : " + header.getValue() + "\r\n";
        }

        return result;
    }

    private String getRequestHeaderTrace() {

        String result = "";

        // Expects a request; it is reached only through getRequestTrace after hasRequest is true.
        Header[] headers = fReq.getAllHeaders();

        for ( Header header : headers ) {
            result += header.getName() + " : " + header.getValue() + "\r\n";
        }

        return result;
    }
}
