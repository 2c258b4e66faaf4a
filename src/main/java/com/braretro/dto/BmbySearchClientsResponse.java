/*
 * One search result row with client details, a status colour, and icon names and colours for
 * phone, SMS, location and type.
 */
package com.braretro.dto;

public class BmbySearchClientsResponse
{
    public String Fname;
    public String Lname;
    public String Address;
    public String Phone;
    public String type;
    public String comment;
    public String Object;
    public long Id;
    public String Picture;
    /**
     * Lupdate is text here, unlike the numeric last_update in the other client classes.
     */
    public String Lupdate;
    public String Status;
    public String Statuscolor;
    public String Sms;

    public String PhoneIconC;
    public String PhoneIcon;
    public String SmsIconC;
    public String SmsIcon;
    public String LocIconC;
    public String LocIcon;
    public String TypeIconC;
    public String TypeIcon;
}
