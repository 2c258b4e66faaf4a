/*
 * Root element of push-data XML replies; version and generator come from its attributes.
 */
package com.braretro.dto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PushData
{
    @Attribute
    public String version;
    @Attribute
    public String generator;
}
