/*
 * Extra data carried with a notification: message, prompt flag, type and payload.
 */
package com.braretro.dto;

public class BmbyExtra
{
    public String message;
    public boolean ask_user;
    public BmbyNotificationType notification_type;
    public String data;
}
