/*
 * Builds the SOAP body for a token request. getSoapObject creates a SoapObject for the given
 * namespace and method, then adds the user name, password, device hash and location as string
 * properties through AddProperty.
 */
package com.braretro.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetTokenRequest implements SoapRequest
{
    public String UserName;
    public String Password;
    public String MobileHash;
    public String Location;

    public GetTokenRequest(String UserName, String Password, String MobileHash, String Location)
    {
        this.UserName = UserName;
        this.Password = Password;
        this.MobileHash = MobileHash;
        this.Location = Location;
    }

    @Override
    public SoapObject getSoapObject(String NAMESPACE, String METHOD_NAME)
    {
        SoapObject m_GetTokenRequest = new SoapObject(NAMESPACE, METHOD_NAME);

        // Properties are added in this order, which is the order they take in the SOAP body.
        AddProperty(m_GetTokenRequest, NAMESPACE, "UserName", UserName, String.class);
        AddProperty(m_GetTokenRequest, NAMESPACE, "Password", Password, String.class);
        AddProperty(m_GetTokenRequest, NAMESPACE, "MobileHash", MobileHash, String.class);
        AddProperty(m_GetTokenRequest, NAMESPACE, "Location", Location, String.class);

        return m_GetTokenRequest;
    }

    /**
     * Each property gets the request namespace and the String type, so every child element is
     * qualified like the method element.
     */
    private void AddProperty(SoapObject m_GetTokenRequest, String namespace, String name, String value, Class type)
    {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setNamespace(namespace);
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        propertyInfo.setType(type);

        m_GetTokenRequest.addProperty(propertyInfo);
    }
}
