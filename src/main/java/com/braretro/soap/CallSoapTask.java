/*
 * Performs one SOAP call in the background. It builds a .NET-style serialization envelope from the
 * request's SoapObject for the configured method, posts it to the fixed service URL, and turns the
 * reply body into the caller-chosen response type. A SoapObject body is passed to that type's
 * SoapObject constructor by reflection. A SoapFault body becomes an Exception carrying the fault
 * message, and transport errors are printed and rethrown.
 */
package com.braretro.soap;

import android.util.Log;

import com.braretro.dto.SoapRequest;
import com.braretro.dto.SoapResponse;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.HttpTransportSE;

public class CallSoapTask<P extends SoapRequest, R extends SoapResponse> extends AbstractProgressableAsyncTask<P, R> {
    private static final String TAG = "GetCityForcastByZipCodeTask";
    public static final String WSDL_URL = "https://soap-service.example/WsLogin/";
    public static final String METHOD_GetToken = "GetToken";
    public static final String WS_NAMESPACE = "http://soap-service.example/WsLogin/";

    private String methodName;
    private Class<SoapResponse> soapResponseClass;

    /**
     * mClass must name a response type with a public constructor taking a SoapObject, because the
     * reply is built through getConstructor.
     */
    public CallSoapTask(String mName, Class mClass) {
        super();
        methodName = mName;
        soapResponseClass = mClass;
    }

    @Override
    protected SoapResponse performTaskInBackground(SoapRequest params) throws Exception {
        SoapResponse result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
        envelope.setOutputSoapObject(params.getSoapObject(WS_NAMESPACE, methodName));
        HttpTransportSE androidHttpTransport = new AndroidHttpTransport(WSDL_URL);
        androidHttpTransport.debug = false;
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>");

        try {
            // The SOAPAction is the namespace joined directly with the method name, for example
            // WS_NAMESPACE followed by GetToken.
            androidHttpTransport.call(WS_NAMESPACE+methodName, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        Object soapRes = envelope.bodyIn;

        //log the SoapResult type
        Log.d(TAG, "HTTP RESPONSE soapRes type: " + soapRes.getClass().getSimpleName());

        if (envelope.bodyIn instanceof SoapObject) {
            SoapObject sObject = (SoapObject) envelope.bodyIn;

            result = soapResponseClass.getConstructor(SoapObject.class).newInstance(sObject);
        } else if(envelope.bodyIn instanceof SoapFault) {
            SoapFault fault = (SoapFault) envelope.bodyIn;
            throw new Exception(fault.getMessage());
        }

        // Stays null when the body is neither a SoapObject nor a SoapFault.
        return result;
    }

}
