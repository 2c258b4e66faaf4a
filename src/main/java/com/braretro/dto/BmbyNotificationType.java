/*
 * Kinds of notification action, plus three screen-name string constants kept on the enum.
 */
package com.braretro.dto;

public enum BmbyNotificationType
{
    NOTIFICATION_TYPE_SHOW_MESSAGE,
    NOTIFICATION_TYPE_OPEN_URL,
    NOTIFICATION_TYPE_OPEN_SCREEN,
    NOTIFICATION_TYPE_OPEN_APP;

    public static final String screen_terms = "terms";
    public static final String screen_login = "login";
    public static final String screen_splash = "splash";
}
