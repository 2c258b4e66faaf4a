/*
 * Builds the ClientInfo POST request: getRequest wraps the form body from getPostData, which sends
 * the shared BaseRequest fields plus the project, type and id to the push-data endpoint.
 */
package com.braretro.dto;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BmbyClientsInfoRequest extends BaseRequest
{
    public String ProjectID;
    public String Type;
    public String id;

    /**
     * The method name is fixed to ClientInfo, and all three values go into the form as given.
     */
    public BmbyClientsInfoRequest(String projectID, String type,  String id)
    {
        super("ClientInfo");
        ProjectID = projectID;
        Type = type;
        this.id = id;
    }

    public RequestBody getPostData()
    {
        return new FormBody.Builder()
                .add("AppName", AppName)
                .add("Password", Password)
                .add("Platform", Platform)
                .add("method", method)
                .add("ProjectID", ProjectID)
                .add("Type", Type)
                .add("id", id)
                .build();
    }

    public Request getRequest()
    {
        return new Request.Builder()
                .url("https://www.crm.example/WebServices/MobileApp/PushData.php")
                .post(getPostData())
                .build();
    }
}
