/*
 * Search result in the lower-case field layout, with alerts and two checks that callers can use to
 * filter rows.
 */
package com.braretro.dto;

import java.util.List;

public class BmbySearchClientsResponseTemp
{
    public String address;
    public List<BmbyAlert> alert;
    public String comment;
    public String fname;
    public long id;
    public long last_update;
    public String lname;
    public String location_icon;
    public String location_icon_color;
    public String phone;
    public String phone_icon;
    public String phone_icon_color;
    public String picture;
    public String sms;
    public String sms_icon;
    public String sms_icon_color;
    public String stage;
    public String stage_color;
    public String status;
    public String status_color;
    public String type;
    public String type_icon;
    public String type_icon_color;

    public boolean validateClient()
    {
        // A row counts as a client if it has a non-empty type or a positive id. For example, id 0
        // with a null type fails, and id 12 passes.
        return (type != null && !type.isEmpty()) || id > 0;
    }

    public boolean validatePicture()
    {
        // Rejects null, an empty string and the literal text "false".
        return picture != null && !picture.isEmpty() && !"false".equals(picture);
    }
}
