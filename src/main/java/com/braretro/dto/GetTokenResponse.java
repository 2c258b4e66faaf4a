/*
 * Reads the GetTokenReturn child of a SOAP reply into a ReturnToken; a null reply leaves that
 * field null.
 */
package com.braretro.dto;

import org.ksoap2.serialization.SoapObject;

public class GetTokenResponse extends SoapResponse
{
    public ReturnToken GetTokenReturn;

    public GetTokenResponse(SoapObject soapObject)
    {
        super(soapObject);

        if (soapObject != null)
        {
            GetTokenReturn = new ReturnToken((SoapObject)soapObject.getPropertySafely("GetTokenReturn"));
        }
    }
}
