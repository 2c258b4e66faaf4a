/*
 * Replacement for ksoap2-android's SoapFault (not served): the fault a SOAP server answered,
 * with its text as the message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring)
    {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
