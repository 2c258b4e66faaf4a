/*
 * Builds a client search POST request. One constructor takes the method, project and type from a
 * CommitSearchResponse, and the other leaves them unset. getRequest posts the form built by
 * getPostData, and toString renders the object as JSON.
 */
package com.braretro.dto;

import com.braretro.jokey.dto.CommitSearchResponse;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BmbySearchClientsRequest extends BaseRequest
{
    public String UserID;
    public String id;
    public String ProjectID;
    public String Type;
    public String SText;
    /**
     * Paging offset sent as text; it starts at "0" and is not changed in this class.
     */
    public String Skip = "0";

    public BmbySearchClientsRequest(String userID, String sText, CommitSearchResponse commitSearchResponse)
    {
        super("SearchClients");
        SText = sText;
        UserID = userID;

        // Appending an empty string turns Project into text, whatever its type.
        this.ProjectID = commitSearchResponse.Project + "";
        // Replaces the SearchClients method name set by super, so the server method comes from the
        // response.
        this.method = commitSearchResponse.Method;
        this.Type = commitSearchResponse.Type;
    }

    /**
     * Leaves ProjectID and Type null; neither constructor sets id.
     */
    public BmbySearchClientsRequest(String userID, String sText)
    {
        super("SearchClients");
        SText = sText;
        UserID = userID;
    }

    public RequestBody getPostData()
    {
        return new FormBody.Builder()
                .add("AppName", AppName)
                .add("Password", Password)
                .add("Platform", Platform)
                .add("method", method)
                .add("UserID", UserID)
                .add("id", id)
                .add("ProjectID", ProjectID)
                .add("Type", Type)
                .add("SText", SText)
                .add("Skip", Skip)
                .build();
    }

    public Request getRequest()
    {
        return new Request.Builder()
                .url("https://www.crm.example/WebServices/MobileApp/PushData.php")
                .post(getPostData())
                .build();
    }

    @Override
    public String toString()
    {
        // Gson writes every public field, inherited ones included.
        return new Gson().toJson(this);
    }
}
