/*
 * Content of a push notification: titles, texts, icons, sound and vibrate settings, expanded-view
 * lines and a list of actions.
 */
package com.braretro.dto;

import java.util.List;

public class BmbyPushNotificationData
{
    public String content_title;
    public String sound;
    public boolean vibrate;
    public String content_info;
    public String small_icon;
    public String large_icon;
    public String content_text;
    public String big_content_title;
    public String sub_text;
    public List<String> big_content_lines;
    public List<BmbyAction> actions_array;
}
