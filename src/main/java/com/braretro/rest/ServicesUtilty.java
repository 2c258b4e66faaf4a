/*
 * Performs one blocking HTTP call and turns the response into an object. CallRestService builds a
 * GET or POST and sends any POST payload as UTF-8 JSON. It then copies cookies received by the
 * HTTP client into the WebView cookie store and parses a 200 response body with Gson or, when
 * flagged, the SimpleXML Persister. Exceptions inside the request and parsing are printed and
 * yield null, as does any status other than 200.
 */
package com.braretro.rest;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.braretro.activities.WebViewActivity;
import com.braretro.utilities.Debug;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServicesUtilty {
	
	/**
	 * Default timeout in milliseconds (five minutes), used when the caller passes -1.
	 */
	public static final int TIME_OUT = 300000;
	

	
	public static Object CallRestService(String completeUrl,Object payload, Class<?> returnType, int timeOutSec,HttpRequestType httpRequestType,boolean isXmlResponce) {
		
		Object result = null;
		String json = null;
		
		int timeOut;
		
		// -1 selects the default timeout
		if (timeOutSec == -1) {
			timeOut = TIME_OUT;
		}else {
			// Callers pass seconds, so 30 becomes 30000 ms, applied below to both the connection
			// and socket read timeouts.
			timeOut = timeOutSec * 1000;
		}
		
		HttpUriRequest request;

		String url = completeUrl;

		Debug.printDebagServiceRequest(url);


		// The switch sits outside the try, so a null request type throws NullPointerException
		// rather than returning null.
		switch (httpRequestType) {
		case HttpPost:
			request = new HttpPost(url);
			break;
		case HttpGet:
		default:
			request = new HttpGet(url);
			break;
		}


		try {


			Gson gson =getFullWcfCompatibilityGson();
			// A payload given with GET is ignored; only POST carries a body.
			if (payload != null && httpRequestType ==  HttpRequestType.HttpPost) {
				
				json = gson.toJson(payload);

				Debug.printDebagServiceRequest("json String:\n" +json);
				StringEntity params = new StringEntity(json, "UTF-8");
				params.setContentType("application/json;charset=UTF-8");
				((HttpPost) request).setEntity(params);
			}
		
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,timeOut );
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
				// A new client per call starts with an empty cookie store, so only cookies set
				// during this request are copied below.
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);


			HttpResponse response = client.execute(request);

//			Receive header cookies
			List<Cookie> cookies = client.getCookieStore().getCookies();
			// Each cookie is written to the WebView store as "name=value; domain=d", with ";
			// secure" added when set, so WebView requests to that domain include it.
			if(cookies != null) {
				for (Cookie cookie : cookies) {
					Log.i("Cookie", "" + cookie);
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					if (cookie.isSecure()) {
						cookieString += "; secure";
					}
					CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
				}
			}

				CookieSyncManager.getInstance().sync();
				WebViewActivity.getCookies();

			Debug.printDebagServiceResponse("Response Status: "+response.getStatusLine().toString());
			
			// Only status 200 counts as success; 201 or 204 leave json null and the call returns
			// null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Debug.printDebagServiceResponse("Response ContentLength :"+response.getEntity().getContentLength());
				json = EntityUtils.toString(response.getEntity());
			} else {
				json = null;
			}
				Debug.printDebagServiceResponse(json);
				// Without a usable return type the raw response text is returned
				result = json;
				// With a null or void return type, the raw body string is returned unparsed.
				if (json != null && returnType != void.class && returnType != null) {

                    if (isXmlResponce){
                        Serializer serializer = new Persister();
                        result = serializer.read(returnType,json);
                    }else{
                        result = gson.fromJson(json, returnType);
                    }

                }
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} 
		return result;
	}

/**
 * Returns a fresh default Gson with no type adapters registered, so WcfTimeSpanAdapter and
 * WcfAbstractClassAdapter are not applied here.
 */
public static Gson getFullWcfCompatibilityGson(){
	
	 return new GsonBuilder() //
	 .create();
	
}

}
