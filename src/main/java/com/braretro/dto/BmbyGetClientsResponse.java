package com.braretro.dto;

// Short field names are the JSON keys sent by the server.
public class BmbyGetClientsResponse
{
    public String c;
    public String p;
    /**
     * A double, unlike the long u in BmbyClient, so fractional values parse.
     */
    public double u;
    public String f;
    public String l;
}
