/*
 * Replacement for ksoap2-android's SoapObject (not served): an XML element of a SOAP body, whose
 * properties are text values or nested SoapObjects.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo)
    {
        properties.add(propertyInfo);
        return this;
    }

    /** The value of the named property, or null when there is none. */
    public Object getPropertySafely(String name)
    {
        PropertyInfo property = find(name);
        return property == null ? null : property.value;
    }

    /** The named property as text; a property that is not there is an error. */
    public String getPropertyAsString(String name)
    {
        PropertyInfo property = find(name);
        if (property == null)
        {
            throw new RuntimeException("illegal property: " + name);
        }
        return property.value == null ? null : property.value.toString();
    }

    private PropertyInfo find(String name)
    {
        for (PropertyInfo property : properties)
        {
            if (name.equals(property.name))
            {
                return property;
            }
        }
        return null;
    }
}
