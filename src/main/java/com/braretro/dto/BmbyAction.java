/*
 * One notification action as received in data; the transient fields are left out of serialization.
 */
package com.braretro.dto;

import android.app.PendingIntent;

public class BmbyAction {
    public String action_title;
    public String action_icon;
    public String data;
    public BmbyNotificationType notification_type;

    public transient PendingIntent pendingIntent;
    public transient int action_icon_id;
}
