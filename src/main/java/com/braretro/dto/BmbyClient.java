package com.braretro.dto;

// Short field names are the JSON keys sent by the server.
public class BmbyClient
{
    public long c;
    public long u;
    public String f;
    public String t;
    public String l;
    public long p;

    /**
     * Assumes l is non-null; an empty last name gives just f with no trailing space.
     */
    public String fullname()
    {
        return f + (l.isEmpty() ? "" : " " + l);
    }
}
