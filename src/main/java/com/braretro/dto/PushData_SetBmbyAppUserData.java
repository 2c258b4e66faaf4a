/*
 * Push-data XML root whose setBmbyAppUserData child, with a lower-case s, maps here.
 */
package com.braretro.dto;

import org.simpleframework.xml.Element;

public class PushData_SetBmbyAppUserData extends PushData
{
    @Element(name = "setBmbyAppUserData")
    public SetBmbyAppUserData setBmbyAppUserData;
}
