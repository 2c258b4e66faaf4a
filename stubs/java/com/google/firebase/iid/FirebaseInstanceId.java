/*
 * Stand-in for the push service's instance id, which cannot be had here: it makes a token for this
 * install instead of asking the push service for one.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;

    private final String installId = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns at once, unlike the real call, which blocks on the network and may throw
     * IOException.
     */
    public String getToken(String senderId, String scope)
    {
        return senderId + ":" + scope + ":" + installId;
    }
}
