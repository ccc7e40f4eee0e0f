/*
 * Keeps only the most recent exchange in memory instead of a list: each put replaces the stored
 * item, and any index reads that one item. The file, folder and console output methods are
 * overridden to do nothing.
 */
package de.fennobex.TraceHTTP;

import de.fennobex.TraceHTTP.struct.HttpActionItem;

import java.io.OutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.protocol.HttpClientContext;

public class SilentTracer extends Tracer {

    private HttpActionItem fLastItem = null;

    public SilentTracer() {
        super( null, null, null );
    }

    // Output targets are ignored; this tracer only keeps the last item in memory.
    public SilentTracer( String _traceFile, String _traceFolder, OutputStream _stream ) {
        super( null, null, null );
    }

    @Override
    public void put( HttpRequest _req, HttpResponse _res, HttpClientContext _con ) {
        // Each call discards the previous item, so memory holds at most one exchange.
        fLastItem = new HttpActionItem( _req, _res, _con );
    }

    @Override
    public void put( HttpRequest _req, HttpResponse _res ) {
        put( _req, _res, null );
    }

    @Override
    public int getCount() {
        // Returns 1 however many puts occurred, because getItem ignores its index.
        return 1;
    }

    @Override
    public HttpActionItem getItem( int _idx ) {
        return fLastItem;
    }

    @Override
    public String getFullTrace() {
        // Index 0 reaches getItem, which returns the stored item for any index, so the trace
        // covers only the last exchange.
        return getItemTrace( 0 );
    }

    @Override
    public void saveTraceToFile( String _fileName ) {

    }

    @Override
    public void saveTracesToFolder( String _FFolder, String _prefix ) {

    }

    @Override
    public void traceToConsole() {

    }

}
