/*
 * Builds the setBmbyAppUserData POST, which sends a user id and a push token with the shared
 * request fields as a form body.
 */
package com.braretro.dto;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SetBmbyAppUserDataRequest extends BaseRequest
{

    public String UserID;
    public String PushToken;

    /**
     * The method name is fixed, and both values are posted unchanged.
     */
    public SetBmbyAppUserDataRequest(String userID, String pushToken)
    {
        super("setBmbyAppUserData");
        UserID = userID;
        PushToken = pushToken;
    }

    public RequestBody getPostData()
    {
        return new FormBody.Builder()
                .add("AppName", AppName)
                .add("Password", Password)
                .add("Platform", Platform)
                .add("method", method)
                .add("UserID", UserID)
                .add("PushToken", PushToken)
                .build();
    }

    /**
     * Posts to the same push-data endpoint as the other form requests.
     */
    public Request getRequest()
    {
        return new Request.Builder()
                .url("https://www.crm.example/WebServices/MobileApp/PushData.php")
                .post(getPostData())
                .build();
    }
}
