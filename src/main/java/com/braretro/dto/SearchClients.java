/*
 * XML payload of a SearchClients reply, with required response and status elements.
 */
package com.braretro.dto;

import org.simpleframework.xml.Element;

public class SearchClients
{
    @Element
    public String response;
    @Element
    public String status;
}
