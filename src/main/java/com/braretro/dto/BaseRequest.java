/*
 * Common form fields for the push-data requests; subclasses supply the method name through the
 * constructor.
 */
package com.braretro.dto;

public class BaseRequest {
    public String AppName = "YOUR_APP_NAME";
    public String Password = "YOUR_APP_PASSWORD";
    public String Platform = "Android";
    public String method;

    public BaseRequest(String method) {
        this.method = method;
    }
}
