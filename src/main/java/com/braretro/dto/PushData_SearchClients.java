/*
 * Push-data XML root whose SearchClients child element maps to SearchClients.
 */
package com.braretro.dto;

import org.simpleframework.xml.Element;

public class PushData_SearchClients extends PushData
{
    @Element(name = "SearchClients")
    public SearchClients SearchClients;
}
