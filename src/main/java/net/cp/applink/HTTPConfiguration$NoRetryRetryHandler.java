/*
 * An HttpClient retry handler that returns false for every failure, whatever the exception or
 * attempt count, so HttpClient itself never retries a request.
 */
package net.cp.applink;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retry handler that never retries a failed HTTP request.
 */

public class HTTPConfiguration$NoRetryRetryHandler implements HttpRequestRetryHandler {
    public HTTPConfiguration$NoRetryRetryHandler() {
        super();
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

        return false;
    }
}
