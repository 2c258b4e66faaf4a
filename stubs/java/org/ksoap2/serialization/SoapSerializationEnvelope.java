/*
 * Replacement for ksoap2-android's SoapSerializationEnvelope (not served): writes the outgoing
 * SoapObject as a SOAP request and reads a SOAP answer into a SoapObject tree or a SoapFault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    /** .NET services want the body's children in the method's namespace; others unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /** The request document, without the XML declaration. */
    public String toXml()
    {
        SoapObject body = (SoapObject) bodyOut;
        String method = dotNet ? body.name : "n0:" + body.name;
        String xmlns = dotNet ? " xmlns=\"" : " xmlns:n0=\"";
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"").append(env).append("\"><v:Body>");
        xml.append('<').append(method).append(xmlns).append(escape(body.namespace)).append("\">");
        for (PropertyInfo property : body.properties)
        {
            xml.append('<').append(property.name).append('>');
            // A property's value is written as bare escaped text with no xsi:type attribute, and a
            // nested SoapObject value ends up as its toString() text. ksoap2-android writes nested
            // SoapObjects as child elements and adds type attributes unless implicitTypes is set.
            xml.append(property.value == null ? "" : escape(property.value.toString()));
            xml.append("</").append(property.name).append('>');
        }
        return xml.append("</").append(method).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads an answer into bodyIn: the body's first element as a SoapObject, or its fault. */
    public void parse(InputStream in) throws IOException
    {
        Element envelope;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("not a SOAP answer: " + e.getMessage(), e);
        }
        Element body = firstChild(envelope, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null)
        {
            throw new IOException("SOAP answer without a body");
        }
        if ("Fault".equals(content.getLocalName()))
        {
            bodyIn = new SoapFault(text(content, "faultcode", "Value"), text(content, "faultstring", "Text"));
        }
        else
        {
            bodyIn = read(content);
        }
    }

    private static Object read(Element element)
    {
        if (firstChild(element, null) == null)
        {
            // In this stub a leaf element comes back as a plain String. ksoap2-android returns a
            // SoapPrimitive here, so code that casts a property to SoapPrimitive works there but
            // not with this stub.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                PropertyInfo property = new PropertyInfo();
                property.setName(node.getLocalName());
                property.setNamespace(node.getNamespaceURI());
                property.setValue(read((Element) node));
                object.addProperty(property);
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
            {
                return (Element) node;
            }
        }
        return null;
    }

    /** The text of the first descendant named soap11Name (SOAP 1.1) or soap12Name (SOAP 1.2). */
    private static String text(Element fault, String soap11Name, String soap12Name)
    {
        for (String name : new String[] { soap11Name, soap12Name })
        {
            NodeList found = fault.getElementsByTagNameNS("*", name);
            if (found.getLength() > 0)
            {
                return found.item(0).getTextContent();
            }
        }
        return null;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
