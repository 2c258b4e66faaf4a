/*
 * One alert on a client: its text, colour and icon.
 */
package com.braretro.dto;

public class BmbyAlert
{
    public String color;
    public String content;
    public String icon;
}
