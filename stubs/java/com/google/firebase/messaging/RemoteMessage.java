/*
 * Stand-in for a push message (the push service cannot be had here): its data are the string
 * extras of the Intent that carried it; the extra notification_body is its notification's text.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    public static final String NOTIFICATION_BODY = "notification_body";

    private final Map<String, String> data = new HashMap<String, String>();
    private Notification notification;

    public RemoteMessage(Bundle extras)
    {
        if (extras == null)
        {
            return;
        }
        for (String key : extras.keySet())
        {
            Object value = extras.get(key);
            // The real message keeps this key as data and reads its notification from reserved
            // gcm. keys.
            if (NOTIFICATION_BODY.equals(key))
            {
                notification = new Notification(String.valueOf(value));
            }
            else if (value instanceof String)
            {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData()
    {
        return data;
    }

    public Notification getNotification()
    {
        return notification;
    }

    public static class Notification
    {
        private final String body;

        Notification(String body)
        {
            this.body = body;
        }

        public String getBody()
        {
            return body;
        }
    }
}
