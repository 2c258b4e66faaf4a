/*
 * Two server flags, Delete and Login, and a Redirect string.
 */
package com.braretro.dto;

public class MobileResponse
{
    public boolean Delete;
    public boolean Login;
    public String Redirect;
}
