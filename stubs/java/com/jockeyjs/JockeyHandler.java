/*
 * Replacement for the jockeyjs event handler (see Jockey): runs on the main thread with the
 * event's JSON payload, or null when the page sent none.
 */
package com.jockeyjs;

import com.google.gson.JsonElement;

public abstract class JockeyHandler
{
    /**
     * The payload here is a JsonElement; jockeyjs passes doPerform a Map instead.
     */
    protected abstract void doPerform(JsonElement payload);
}
