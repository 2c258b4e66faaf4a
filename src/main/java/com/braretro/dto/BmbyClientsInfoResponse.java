/*
 * Full details returned for one client: names, status and stage with their colours, contact lists
 * and alerts.
 */
package com.braretro.dto;

import com.braretro.ui.adapters.models.EmailViewModel;
import com.braretro.ui.adapters.models.PhoneViewModel;

import java.util.List;

public class BmbyClientsInfoResponse
{
    public String fname;
    public String lname;
    public String agent;
    public String status;
    public String type;
    public String picture;
    public String address;
    public String stage;
    public String type_icon;
    public String type_icon_color;
    public String stage_color;
    public String status_color;
    public long id;
    public long last_update;
    public String comment;
    public String company_name;
    /**
     * The phone and email lists map straight onto the UI adapter models, so their JSON shape must
     * match those classes.
     */
    public List<PhoneViewModel> phone;
    public List<EmailViewModel> email;
    public List<BmbyAlert> alert;
}
