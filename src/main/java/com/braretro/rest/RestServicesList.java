/*
 * Holds fixed endpoint URL constants, grouped by HTTP method in nested classes; BASE_URL is an
 * empty string.
 */
package com.braretro.rest;

public final class RestServicesList {
    public final static String BASE_URL = "";

    public static final class Post {

        public final static String PushData = "https://www.vendor.example/WebServices/App/PushData.php";

    }

    public static final class Get {

        public final static String mobile = "https://mbeat.vendor.example/Login/json/mobile";

    }

}
