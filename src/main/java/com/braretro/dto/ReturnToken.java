/*
 * Token result read from the GetTokenReturn SOAP object: error text, user id, device hash and
 * token, each taken as a string.
 */
package com.braretro.dto;

import org.ksoap2.serialization.SoapObject;

public class ReturnToken extends SoapResponse
{
    public String Error;
    public String UserID;
    public String MobileHash;
    public String MobileToken;

    public ReturnToken(SoapObject getTokenReturn)
    {
        super(getTokenReturn);

        // A null object leaves all four fields null rather than failing.
        if (getTokenReturn != null)
        {
            Error = getTokenReturn.getPropertyAsString("Error");
            UserID = getTokenReturn.getPropertyAsString("UserID");
            MobileHash = getTokenReturn.getPropertyAsString("MobileHash");
            MobileToken = getTokenReturn.getPropertyAsString("MobileToken");
        }
    }
}
