/*
 * Push-data XML root whose GetClients child element maps to GetClients.
 */
package com.braretro.dto;

import org.simpleframework.xml.Element;

public class PushData_GetClients extends PushData
{
    @Element(name = "GetClients")
    public GetClients GetClients;
}
