/*
 * Replacement for ksoap2-android's SoapEnvelope, which no reachable registry serves: only the
 * members this app calls, written from its callers. It holds a SOAP message's body going out and
 * the body that came back.
 */
package org.ksoap2;

public class SoapEnvelope
{
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;

    /** The envelope namespace written on the request. */
    public String env;

    /** The answer: a SoapObject tree, or a SoapFault. */
    public Object bodyIn;

    /** The request's body object. */
    public Object bodyOut;

    public SoapEnvelope(int version)
    {
        this.version = version;
        env = version == VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
    }
}
