/*
 * Provides an HTTP connection whose underlying Connection is opened lazily by connect on the first
 * call to getResponseCode, openInputStream or openOutputStream. Request method and properties are
 * buffered in fields and copied onto the connection only inside connect, so they must be set
 * before that first call. readResponse is a raw-response parser that reads the status line and
 * headers from the input stream into responseCode, responseMessage, contentLength and contentType.
 * Failures are rethrown unchecked through sneakyThrow, and close releases the streams and the
 * connection.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.io.Connection;
import com.soldaria.io.Connector;
import com.soldaria.io.HttpConnection;
import com.soldaria.io.NotConnectedException;
import com.soldaria.midp.util.Util;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class CogHttpConnectionImp implements CogHttpConnection
{
    private Connection connection = null;
    private String url = null;
    private int port = 80;
    private boolean runOnce = false;

	private int responseCode = 0;
    private int contentLength = 0;
    private String contentType = "";
    private String responseMessage = "";
    private String requestMethod = null;
    /**
     * A Hashtable, so a null key or value passed to setRequestProperty throws
     * NullPointerException.
     */
    private final Hashtable<String, String> requestProperties = new Hashtable<String, String>();

	private InputStream is = null;
	private OutputStream os = null;
	
	private boolean useHTTP = false;

	protected CogHttpConnectionImp(String url, int port)
    {
        this.url = url;
    }

    /**
     * Close the Connection so that the underlying connection is allowed to be
     * closed and its resources released.
     */
    @Override
    public void close()
    {
		if(is != null)
		{
			try
			{
				is.close();
			}
			catch (Throwable t)
			{
			}
			is = null;
		}
		if(os != null)
		{
			try
			{
				os.close();
			}
			catch (Throwable t)
			{
			}
			os = null;
		}
		if(connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Throwable t)
			{
			}
			connection = null;
		}
    }

    /**
     * Method Getter for property Port, for backward compatibility.
     *
     * @return The port number for current connection.
     */
    @Override
    public int getPort()
    {
        return port;
    }

    /**
     * Set Method for property Port, for backward compatibility.
     *
     * @param port The port new value.
     */
    @Override
    public void setPort(int port)
    {
        this.port = port;
    }

    @Override
 	public String getRequestMethod()
    {
        return requestMethod;
    }

    @Override
    public void setRequestMethod(String method)
    {
        this.requestMethod = method;
    }

    @Override
    public String getRequestProperty(String key)
    {
        return requestProperties.get(key);
    }

    @Override
    public void setRequestProperty(String key, String value)
    {
        requestProperties.put(key, value);
    }

    @Override
    public int getResponseCode()
    {
		try
		{
			// Availability is checked first, so with no network this throws NotConnectedException
			// before any connection is attempted.
			if(!Utils.isNetworkAvailable())
			{
				Ln.e("Network Disabled");
				throw new NotConnectedException("The network is not currently connected!");
			}
			if(connection == null)
			{
				connect();
			}
			if(useHTTP)
			{
				return((HttpConnection)connection).getResponseCode();
			}
			else
			{
				readResponse();
				return responseCode;
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions from the connection leave this method undeclared through
			// sneakyThrow.
			throw sneakyThrow(t);
		}
    }

    @Override
    public String getResponseMessage()
    {
        return useHTTP ? ((HttpConnection)connection).getResponseMessage() : responseMessage;
    }

	@Override
	public InputStream openInputStream()
	{
		if(connection == null)
		{
			connect();
		}
		// The HTTP stream is wrapped in a CogTimedInputStream given this connection, and kept in
		// is so that close releases it.
		if(useHTTP)
		{
			is = new CogTimedInputStream(((HttpConnection)connection).openInputStream(), this);
		}
		else
		{
			readResponse();
		}
		return is;
	}
	
	@Override
	public OutputStream openOutputStream()
	{
		if(connection == null)
		{
			connect();
		}
		if(useHTTP)
		{
			// an output stream was already opened, so the connection is re-opened
			if (os!=null){
				try{os.close();}catch (Throwable t){}
				try{connection.close();}catch (Throwable t){}
				// connect applies the buffered method and properties again to the fresh
				// connection.
				connect();
			}		
			os = ((HttpConnection)connection).openOutputStream();
		}
		return os;
	}

	@Override
	public long getLength()
	{
		// With no connection, or outside HTTP mode, this returns the contentLength parsed by
		// readResponse, which stays 0 until a Content-Length header is read.
		return connection != null ? (useHTTP ? ((HttpConnection)connection).getLength() : contentLength) : contentLength;
	}
	
	@Override
	public String getType()
	{
		return connection != null ? (useHTTP ? ((HttpConnection)connection).getType() : contentType) : contentType;
	}

    private void readResponse()
    {
    	try
    	{
	    	// runOnce makes the parse happen at most once, so later calls reuse the stored values
	    	// instead of reading the stream again.
	    	if(!runOnce)
	    	{
		        if (is==null){
		                throw(new InterruptedIOException("Input Stream is null"));
		        }       	        
		        String status = readLine();
		        
		        // split the status line
		        String[] lst = Util.split(status,' ');
		        // For the status line "HTTP/1.1 200 OK", lst[1] is "200" and lst[2] is "OK"; a
		        // line with fewer than three parts throws.
		        responseCode=Integer.parseInt(lst[1]);        
		        responseMessage=lst[2];
				Ln.d("response Code:" + responseCode);
				Ln.d("response Message:" + responseMessage);
		        // Header lines are read until an empty line, which is also what readLine returns
		        // at end of stream, so a truncated response ends the loop. Matching uses indexOf,
		        // so it is case-sensitive and finds the name anywhere in the line;
		        // "Content-Length: 512" sets contentLength to 512.
		        while ((status = readLine()).length() > 0){
		            if (status.indexOf("Content-Length")>-1){              	            	
		            	lst=Util.split(status,' ');
		            	contentLength=Integer.parseInt(lst[1]);
						Ln.d("Content Length:" + contentLength);
		            }
		            if (status.indexOf("Content-Type")>-1){
		            	lst=Util.split(status,' ');
		            	contentType=lst[1];
						Ln.d("Content Type:" + contentType);
		            }            
		        }
		        runOnce = true;
	    	}
    	}
    	catch (Throwable t)
    	{
    		throw sneakyThrow(t);
    	}
    }
    
    /**
     * Reads single bytes as chars until a carriage return, drops the byte after it as the line
     * feed, and returns the text without the terminator; at end of stream it returns whatever was
     * read, possibly an empty string.
     */
    private String readLine()
    {
        try
        {
            StringBuffer temp=new StringBuffer();
            int ch;
            while ((ch=is.read()) != -1){
                if ((char)ch == '\r')
                {
                    is.read(); // consume the line feed
                    break;
                }
                else{
                    temp.append((char)ch);
                }
            }
            return temp.toString();
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Any existing connection is closed first; the new one is opened with mode 0 and from then on
     * treated as an HttpConnection, with useHTTP set.
     */
    private void connect()
	{
		if(connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Throwable t)
			{
			}
		}
		connection = Connector.open(url, 0);
        useHTTP = true;
        ((HttpConnection)connection).setRequestMethod(requestMethod);
        for (Enumeration<String> e = requestProperties.keys() ; e.hasMoreElements() ;)
        {
        	String key = e.nextElement();
			((HttpConnection)connection).setRequestProperty(key, (String)requestProperties.get(key));
        }
	}

	@Override
	public String getHeaderField(java.lang.String name)
	{
		// Returns null until a connection exists.
		return connection != null && useHTTP ? ((HttpConnection)connection).getHeaderField(name) : null;
	}

	@Override
	public String getHeaderFieldKey(int index)
	{
		return connection != null && useHTTP ? ((HttpConnection)connection).getHeaderFieldKey(index) : null;
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t) to end a
		// method.
		throw (T) thrown;
	}
}
