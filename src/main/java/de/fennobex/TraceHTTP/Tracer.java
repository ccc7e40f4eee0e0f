/*
 * Records HTTP request/response exchanges in a list and renders them as text traces. Each put
 * appends an item. Depending on which constructor targets were non-null, it then writes that item
 * as a file pair in the folder, adds it to the single trace file and writes it to the stream. The
 * getters index into the list, with the "last" getters using the final index. The save and console
 * methods render the whole list on demand. Write errors are printed and swallowed, so no method
 * reports a failed write to its caller.
 */
package de.fennobex.TraceHTTP;

import de.fennobex.TraceHTTP.struct.HttpActionItem;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.protocol.HttpClientContext;

public class Tracer {

    /**
     * Items in insertion order; an item's index is also the number used in its per-item file
     * names.
     */
    private ArrayList<HttpActionItem> fLog = new ArrayList<>();
    private String                    fTraceFolder = null;
    private String                    fTraceFile = null;
    /**
     * Used only by automatic folder tracing in put; a change through setTraceFilesPrefeix affects
     * only items put afterwards.
     */
    private String                    fTraceFilesPrefix = "auto";
    private OutputStream              fOutStream = null;

    public Tracer( String _traceFile, String _traceFolder, OutputStream _stream ) {
        fTraceFolder = _traceFolder;
        fTraceFile = _traceFile;
        fOutStream = _stream;
    }

    public void put( HttpRequest _req, HttpResponse _res, HttpClientContext _con ) {
        fLog.add( new HttpActionItem( _req, _res, _con ) );

        // The new item sits at index getCount() - 1. With folder "traces" and prefix "auto", the
        // third put writes traces\auto_2_Trace.txt and traces\auto_2_Response.html.
        if ( autoTraceFolder() )
            writeTraceFiles4Item( fTraceFolder, fTraceFilesPrefix, getItem( getCount() - 1 ), getCount() - 1 );

        // the first item overwrites the trace file, later items are appended
        if ( autoTraceFile() )
            writeFile( fTraceFile, getItem( getCount() - 1 ).getFullTrace(), getCount() > 1 );

        // Automatic console output needs a stream; the System.out fallback exists only in
        // traceToConsole.
        if ( autoTraceConsole() )
            traceTextToStream( getItem( getCount() - 1 ).getFullTrace() );
    }

    public void put( HttpRequest _req, HttpResponse _res ) {
        put( _req, _res, null );
    }

    public int getCount() {
        return fLog.size();
    }

    public HttpActionItem getItem( int _idx ) {
        return fLog.get( _idx );
    }

    public String getItemTrace( int _idx ) {
        return getItem( _idx ).getFullTrace();
    }

    public String getResBody( int _idx ) {
        return getItem( _idx ).getResponseBody();
    }

    /**
     * On an empty log the index is -1, so the list lookup throws IndexOutOfBoundsException.
     */
    public String getLastResponseBody() {
        return getResBody( getCount() - 1 );
    }

    public String getLastRequestBody() {
        return getReqBody( getCount() - 1 );
    }

    public String getReqBody( int _idx ) {
        return getItem( _idx ).getRequestBody();
    }

    /**
     * Appends an extra CRLF after each item's trace to separate items; an empty log gives "".
     */
    public String getFullTrace() {
        String result = "";

        for ( int i = 0; i < fLog.size(); ++i ) {
            result += getItemTrace( i ) + "\r\n";
        }
        return result;
    }

    public void saveTraceToFile( String _fileName ) {
        // Opens with append false, so any existing file is replaced by the whole log.
        writeFile( _fileName, getFullTrace(), false );
    }

    public void saveTracesToFolder( String _FFolder, String _prefix ) {
        for ( int i = 0; i < getCount(); ++i ) {
            writeTraceFiles4Item( _FFolder, _prefix, getItem( i ), i );
        }
    }

    /**
     * Without a stream the trace goes to System.out; with one it is written as UTF-8 bytes.
     */
    public void traceToConsole() {
        if ( fOutStream == null ) {
            System.out.print( getFullTrace() );
        } else {
            try {
                fOutStream.write( getFullTrace().getBytes( Charset.forName( "UTF-8" ) ) );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    public void setTraceFilesPrefeix( String _prefix ) {
        fTraceFilesPrefix = _prefix;
    }

    private void writeTraceFiles4Item( String _FFolder, String _prefix, HttpActionItem _item, int _number ) {
        // Joins the path with a backslash and numbers files from 0 by list index. The response
        // body is saved with an .html extension whatever its content type.
        String thisTraceFile = _FFolder + "\\" + _prefix + "_" + Integer.toString( _number ) + "_Trace.txt";
        String thisResponseFile = _FFolder + "\\" + _prefix + "_" + Integer.toString( _number ) + "_Response.html";

        writeFile( thisTraceFile, _item.getFullTrace(), false );
        writeFile( thisResponseFile, _item.getResponseBody(), false );
    }

    private void traceTextToStream( String _text ) {
        if ( fOutStream != null ) {
            try {
                fOutStream.write( _text.getBytes( Charset.forName( "UTF-8" ) ) );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FileWriter encodes with the platform default charset, whereas stream output uses UTF-8.
     */
    private void writeFile( String _fileName, String _content, boolean _append ) {
        try {
            FileWriter writer = new FileWriter( _fileName, _append );
            writer.write( _content );
            writer.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    private boolean autoTraceConsole() {
        if ( fOutStream != null )
            return true;
        return false;
    }

    private boolean autoTraceFile() {
        if ( fTraceFile != null )
            return true;
        return false;
    }

    private boolean autoTraceFolder() {
        if ( fTraceFolder != null )
            return true;
        return false;
    }
}
