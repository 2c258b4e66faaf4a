/*
 * Replacement for ksoap2-android's AndroidHttpTransport (not served): the same transport.
 */
package org.ksoap2.transport;

public class AndroidHttpTransport extends HttpTransportSE
{
    public AndroidHttpTransport(String url)
    {
        super(url);
    }
}
