/*
 * Base for SOAP replies; its constructor ignores the object and leaves parsing to subclasses.
 */
package com.braretro.dto;

import org.ksoap2.serialization.SoapObject;

public class SoapResponse
{
    public SoapResponse(SoapObject soapObject)
    {
    }
}
