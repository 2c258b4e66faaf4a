/*
 * Builds the GetClients POST: the device hash and a date string join the shared fields in a form
 * body that getRequest posts.
 */
package com.braretro.dto;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BmbyGetClientsRequest extends BaseRequest
{
    public String MobileHash;
    /**
     * Kept as a string because it goes into the form body unchanged.
     */
    public String UnixDate;

    public BmbyGetClientsRequest(String mobileHash, String unixDate)
    {
        super("GetClients");
        MobileHash = mobileHash;
        UnixDate = unixDate;
    }

    public RequestBody getPostData()
    {
        return new FormBody.Builder()
                .add("AppName", AppName)
                .add("Password", Password)
                .add("Platform", Platform)
                .add("method", method)
                .add("MobileHash", MobileHash)
                .add("UnixDate", UnixDate)
                .build();
    }

    /**
     * Each call builds a fresh body from the current field values, so later field changes show up
     * in the next request.
     */
    public Request getRequest()
    {
        return new Request.Builder()
                .url("https://www.crm.example/WebServices/MobileApp/PushData.php")
                .post(getPostData())
                .build();
    }
}
