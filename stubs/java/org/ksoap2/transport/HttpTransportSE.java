/*
 * Replacement for ksoap2-android's HttpTransportSE (not served): posts a SOAP envelope over HTTP
 * and reads the answer into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE
{
    /** Logs the request and the status of the answer. */
    public boolean debug;

    protected final String url;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url)
    {
        this.url = url;
    }

    public void setXmlVersionTag(String tag)
    {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException
    {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        byte[] request = (xmlVersionTag + soapEnvelope.toXml()).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12)
            {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            }
            else
            {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                connection.setRequestProperty("SOAPAction", soapAction);
            }
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            if (debug)
            {
                // With debug on, this stub only logs the URL, the action and the status.
                // ksoap2-android instead keeps the XML sent and received in requestDump and
                // responseDump, and this stub fills neither.
                Log.d("HttpTransportSE", url + " " + soapAction + " -> " + status);
            }
            // A SOAP fault comes with an error status: its body is read all the same.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
            {
                throw new IOException("HTTP " + status);
            }
            soapEnvelope.parse(in);
        }
        finally
        {
            connection.disconnect();
        }
    }
}
