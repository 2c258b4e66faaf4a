/*
 * Hosts the app's web front end in a WebView and connects it to native login, notifications and a
 * local client database. onCreate builds the start URL with "mobileapp=true" and applies any
 * screen request from a notification. It starts two background threads: one registers the user id
 * and push token, the other syncs the client list into the database. It then chooses auto-login,
 * the native login screen or loading the web view. Jockey events from the page control progress,
 * navigation and opening SearchActivity. A push-notification URL is loaded at once when
 * canMoveToURl is set; until then it is parked in the activity's intent and hideProgress opens it.
 */
package com.braretro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.braretro.R;
import com.braretro.db.DBSourceAccess;
import com.braretro.dto.BmbyActionsClientResponse;
import com.braretro.dto.BmbyClientResponse;
import com.braretro.dto.BmbyGetClientsRequest;
import com.braretro.dto.MobileResponse;
import com.braretro.dto.PushData_GetClients;
import com.braretro.dto.PushData_SetBmbyAppUserData;
import com.braretro.dto.SetBmbyAppUserDataRequest;
import com.braretro.jokey.dto.OpenNewResponse;
import com.braretro.utilities.AppSettings;
import com.braretro.utilities.Debug;
import com.braretro.utilities.WebViewClientURI;
import com.braretro.utils.PermissionsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;

import okhttp3.Response;

import org.simpleframework.xml.core.Persister;

@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
@SuppressWarnings("deprecation")
public class WebViewActivity extends BaseActivity
{
	//************************************ Activity Attribute ***********************//
	private static final String TAG = "WebViewActivity";

	private MyWebClient myWebClient;

	// Default start URL, replaced by the EXTRA_IN_STRING_LOGIN_URL extra in onCreate or by the
	// server redirect in loginSuccess.
	private String bmbyCurrentUrl = "https://login.appvendor.example";

	// Snapshot of the stored unix date taken in onCreate. getBmbyClients uses it on every attempt,
	// even after it stores a newer value: "0" means a full load, other values an incremental one,
	// and empty skips the attempt.
	private String mUnixDate = "";

	// Stays false until hideProgress first runs; onNewIntent uses it to choose between loading a
	// push URL now or parking it.
	private boolean canMoveToURl = false;

	//******************** Jockey Methods ****************************//
	/**
	 * Method to setting Jockey Handlers
	 */
	private void initJockey()
	{
		// Re-registered on every onResume, with whatever myWebClient holds at that moment.
		jockey = JockeyImpl.getDefault();
		jockey.configure(browser);
		jockey.setWebViewClient(myWebClient);
		setJockeyEvents();
	}

	/**
	 * Method to all jockey events here
	 */
	private void setJockeyEvents()
	{
		// listener for opening new page url
		jockey.on("bmby_openNew", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				try
				{
					JockeyToastTest("bmby_openNew");
					Gson gsonUrl = new Gson();
					OpenNewResponse responseObj = gsonUrl.fromJson(payload, OpenNewResponse.class);
					browser.loadUrl(responseObj.url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		//Listener for start progress loading
		jockey.on("bmby_showProgress", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_showProgress");

				showProgress();
			}
		});
		//Listener for stop progress loading
		jockey.on("bmby_hideProgress", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_hideProgress");

				hideProgress();
			}
		});
		// listener for going back from current page
		jockey.on("bmby_closeAndRefresh", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_closeAndRefresh");
				// In this activity the close events step back in WebView history instead of
				// finishing.
				browser.goBack();
			}
		});

		// listener for going back from current page
		jockey.on("bmby_close", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				// A missing payload or "{}" steps back one page; any other payload goes to
				// goBackHandler as its JSON text.
				JockeyToastTest("bmby_close");
				// Going back to latest one
				if (payload == null || payload.toString().equals("{}"))
					browser.goBack();
				else
					goBackHandler(payload.toString());
			}
		});
		//Listener for refresh current webview page
		jockey.on("bmby_refresh", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_refresh");
				browser.reload();
			}
		});

		jockey.on("bmby_app_verifier", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				JockeyToastTest("bmby_app_verifier");
				JockeyOutAppVerified();
			}
		});
		/**
		 * Listener for commit search from activity to search activity
		 */
		jockey.on("bmby_commitSearch", new JockeyHandler()
		{
			@Override
			protected void doPerform(JsonElement payload)
			{
				try
				{
					JockeyToastTest("bmby_commitSearch");
					Log.i(TAG, "JOKEY_IN_COMMIT_SEARCH" + " payload:\n" + payload);

					// The raw payload JSON is handed to SearchActivity as "CommitSearchResponse";
					// a null payload throws at toString and is only logged.
					Intent intent = new Intent(WebViewActivity.this, SearchActivity.class);
					intent.putExtra("CommitSearchResponse", payload.toString());
					startActivity(intent);
				}
				catch (Exception ex)
				{
					Log.i(TAG, "JOKEY_IN_COMMIT_SEARCH" + ": " + ex.getMessage());
				}
			}
		});
	}

	/**
	 * Method to sending App verified response
	 */
	private void JockeyOutAppVerified()
	{
		jockey.send("bmby_app_verified", browser);
		JockeyToastTest("bmby_app_verified");
	}

	/**
	 * Handling initial screen request from notification
	 */
	private void HandleScreenReq(Intent intent, boolean isIntentChanged)
	{
		// The screen values are distinct, so at most one branch runs. "login" clears the stored
		// mobile hash first. "terms" and "splash" mark first use. "splash" replays only when
		// called from onNewIntent.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("EXTRA_IN_STRING_SCREEN"))
		{
			String screen = intent.getExtras().getString("EXTRA_IN_STRING_SCREEN", "");
			if (screen.equals("login"))
			{
				AppSettings.getSharedInstance().setMobileHash("");
				goToLogin();
			}
			if (screen.equals("terms"))
			{
				// Checks the activity's own intent, not the argument, for a login URL or the
				// auto-login flag before showing the terms view.
				if ((getIntent() != null && getIntent().getExtras() != null)
						&& (getIntent().getExtras().containsKey("EXTRA_IN_STRING_LOGIN_URL") || getIntent().getExtras().getBoolean("EXTRA_IN_BOLEAN_AUTO_LOGIN")))
				{
					AppSettings.getSharedInstance().setIsFirstUse(true);
					showView(view_term_of_use);
				}
				else
				{
					AppSettings.getSharedInstance().setIsFirstUse(true);
					goToLogin();
				}
			}
			if (screen.equals("splash") && isIntentChanged)
			{
				AppSettings.getSharedInstance().setIsFirstUse(true);
				play();
			}
			// Removes the extra so that the activity's intent does not trigger the same screen
			// again.
			getIntent().removeExtra("EXTRA_IN_STRING_SCREEN");
		}
	}
	//****************** Activity Methods *********************//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Setting up the unix date value
		mUnixDate = AppSettings.getSharedInstance().getUnixDate();

		if (getIntent().getExtras() != null)
			bmbyCurrentUrl = getIntent().getExtras().getString("EXTRA_IN_STRING_LOGIN_URL", bmbyCurrentUrl);

		bmbyCurrentUrl = bmbyCurrentUrl + (bmbyCurrentUrl.indexOf('?') == -1 ? "?" : "&") + "mobileapp=true";

		Debug.printDebagServiceRequest(bmbyCurrentUrl);

		setContentView(R.layout.activity_web_view);

		//Enabling debugging in chrome for chrome://inspect, on debuggable builds only
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}

		//Asking for permissions
		PermissionsUtils.verifyRecordPermissions(this);

		// Must run before anything touches browser, since initControls assigns it.
		initControls();

		// Passes false so a "splash" request is not replayed here; play() on the next line runs
		// regardless.
		HandleScreenReq(getIntent(), false);

		play();

		// Both requests run on their own threads while onCreate continues.
		postData();
		getBmbyClients();

		// Auto-login flag leads to autoLogin. Extras without a login URL lead to the login screen.
		// No extras at all, or a login URL, load the web view directly, using the default URL when
		// no extras exist.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EXTRA_IN_BOLEAN_AUTO_LOGIN", false))
			autoLogin();
		else if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().containsKey("EXTRA_IN_STRING_LOGIN_URL"))
			goToLogin();
		else
			continueWithWebView();

		if (getIntent() != null && getIntent().getExtras() != null)
			getIntent().getExtras().remove("EXTRA_IN_STRING_LOGIN_URL");
		browser.reload();
	}

	/*
	 * @see com.braretro.activities.BaseActivity#initControls()
	 */
	@Override
	public void initControls()
	{
		// Assigned before the base initControls runs, so the base setup sees this WebView.
		browser = (WebView) findViewById(R.id.webkit);
		super.initControls();
	}

	private void postData()
	{
		new Thread()
		{
			public void run()
			{
				// Up to five attempts with no delay between them; the loop stops early only on a
				// "success" status. Settings are re-read on each attempt, and any exception just
				// moves on to the next try.
				for (int i = 0; i < 5; i++)
				{
					AppSettings appSettings = AppSettings.getSharedInstance();

					SetBmbyAppUserDataRequest request = new SetBmbyAppUserDataRequest(appSettings.getUserId(), appSettings.getPushToken());

					Response response;
					try
					{
						// execute() blocks until the server answers, which is why this runs on its
						// own thread.
						response = client.newCall(request.getRequest()).execute();
						if (response.isSuccessful())
						{
							String responseString = response.body().string();

							Debug.printDebagServiceResponse("Response String (SetBmbyAppUserData) :\n " + responseString);

							Persister persister = new Persister();

							// Simple XML parses the XML reply; the false argument turns off strict
							// mode, so unexpected elements do not fail the read.
							PushData_SetBmbyAppUserData userDataResponse = persister.read(PushData_SetBmbyAppUserData.class, responseString, false);

							if (userDataResponse.setBmbyAppUserData.status.equals("success"))
							{
								break;
							}
						}
						else
							response.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void getBmbyClients()
	{
		new Thread()
		{
			public void run()
			{
				// Up to five attempts; the loop breaks only after the database update succeeds and
				// a new unix date is stored.
				for (int i = 0; i < 5; i++)
				{
					Debug.printDebagServiceResponse("getUnixDate value (GetClients) : " + AppSettings.getSharedInstance().getUnixDate());

					AppSettings appSettings = AppSettings.getSharedInstance();
					BmbyGetClientsRequest request = new BmbyGetClientsRequest(appSettings.getMobileHash(), mUnixDate);

					Response response;
					try
					{
						response = client.newCall(request.getRequest()).execute();
						if (response.isSuccessful())
						{
							String responseString = response.body().string();

							Debug.printDebagServiceResponse("Response String (GetClients) :\n " + responseString);

							Persister persister = new Persister();

							PushData_GetClients clientsResponse = persister.read(PushData_GetClients.class, responseString, false);

							if (clientsResponse.GetClients.status.equals("success"))
							{
								// An empty response or an empty snapshot skips the database work
								// but still uses up one of the five attempts.
								if (clientsResponse.GetClients.response.isEmpty() || mUnixDate.isEmpty())
									continue;

								if (mUnixDate.equals("0"))
								{
									BmbyClientResponse clientsResult = new Gson().fromJson(clientsResponse.GetClients.response, BmbyClientResponse.class);

									// An empty "all" list stores no timestamp, so the loop
									// retries.
									if (clientsResult != null && clientsResult.all != null && clientsResult.all.size() > 0)
									{
										boolean status = DBSourceAccess.getDBInstance().quickInsertClients(clientsResult.all);

										if (status)
										{
											Debug.printDebagServiceResponse("DBSourceAccess Insert (GetClients) : Success");
											//Setting up the unix date value
											AppSettings.getSharedInstance().setUnixDate(Long.valueOf(System.currentTimeMillis() / 1000).toString());
											Debug.printDebagServiceResponse("getUnixDate value (GetClients) : " + AppSettings.getSharedInstance().getUnixDate());
											break;
										}
									}
								}

								else
								{
									try
									{
										BmbyActionsClientResponse actionClientsResult = new Gson().fromJson(clientsResponse.GetClients.response, BmbyActionsClientResponse.class);
										// All three lists must be present. Insert, update and
										// delete each run only if the previous step succeeded, and
										// the timestamp is saved only when all three succeed.
										if (actionClientsResult != null && actionClientsResult.insert != null && actionClientsResult.update != null && actionClientsResult.delete != null)
										{
											boolean flag = DBSourceAccess.getDBInstance().quickInsertClients(actionClientsResult.insert);

											if (flag)
												flag = DBSourceAccess.getDBInstance().updateClients(actionClientsResult.update);

											if (flag)
												flag = DBSourceAccess.getDBInstance().deleteClients(actionClientsResult.delete);

											if (flag)
											{
												Debug.printDebagServiceResponse("DBSourceAccess Insert (GetClients) : Success");
												//Setting up the unix date value
												AppSettings.getSharedInstance().setUnixDate(Long.valueOf(System.currentTimeMillis() / 1000).toString());
												Debug.printDebagServiceResponse("getUnixDate value (GetClients) : " + AppSettings.getSharedInstance().getUnixDate());
												break;
											}
										}
									}
									catch (Exception e)
									{
										Debug.printDebagServiceResponse("DBSourceAccess Insert (GetClients) : " + e);
									}
								}
							}
						}
						else
							response.close();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	// Notification taps for a running activity arrive here; the screen request is handled with
	// isIntentChanged true, so "splash" replays.
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null && intent.getExtras() != null)
		{
			HandleScreenReq(intent, true);

			if (intent.getExtras().containsKey("EXTRA_IN_STRING_PUSH_NOTIF_URL"))
			{
				// Opening URl directly from Push notification
				if (canMoveToURl)
				{
					browser.loadUrl(intent.getExtras().getString("EXTRA_IN_STRING_PUSH_NOTIF_URL"));
					// Removing key to avoid repetitive opening
					intent.removeExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL");
				}
				else // kept for hideProgress, which opens it once the page is ready
					getIntent().putExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL", intent.getExtras().getString("EXTRA_IN_STRING_PUSH_NOTIF_URL"));
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed()
	{
		// A visible popup is handled first. If it has history it steps back and consumes the
		// press; otherwise it is hidden and the same press also steps back or closes in the main
		// browser.
		if (webView_popup != null && view_popup.getVisibility() == View.VISIBLE)
		{
			if (webView_popup.canGoBack())
			{
				webView_popup.goBack();
				Log.d(TAG, webView_popup.getUrl());
				return;
			}
			hideView(view_popup);
		}
		if (browser != null && browser.canGoBack())
		{
			browser.goBack();
			Log.d(TAG, browser.getUrl());
		}

		else
			finish();
	}

	private void continueWithWebView()
	{
		// Runs on the onCreate path and again after loginSuccess, each time creating a new web
		// client.
		configureBrowser();
		browser.loadUrl(bmbyCurrentUrl);
		browser.requestFocus(View.FOCUS_DOWN);
		// Touch down and up give the WebView focus so page inputs can get the keyboard; returning
		// false leaves the touch for the WebView to handle.
		browser.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Method to show a spinner dialog over view
	 */
	private void showProgress()
	{
		Log.i(TAG, "BrowserJavaScriptInterface.showProgress");

		// runOnUiThread runs the block at once on the UI thread, or posts it there otherwise.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showView(view_progress);
			}
		});
	}

	/**
	 * Method to hide a progress spinner dialog
	 */
	private void hideProgress()
	{
		Log.i(TAG, "BrowserJavaScriptInterface.hideProgress");

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The first call also sets canMoveToURl, after which push URLs from onNewIntent
				// load directly.
				hideView(view_progress);
				stop();
				canMoveToURl = true;

				if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_IN_STRING_PUSH_NOTIF_URL"))
				{
					// Opening URl directly from Push notification
					browser.loadUrl(getIntent().getExtras().getString("EXTRA_IN_STRING_PUSH_NOTIF_URL"));

					// Removing key to avoid repetitive opening
					getIntent().removeExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL");
				}
			}
		});
	}

	public static void getCookies()
	{
		// Calls getCookie for each host variant, with and without a leading dot.
		getCookie(".appvendor.example");
		getCookie("appvendor.example");
		getCookie("portal.appvendor.example");
		getCookie(".portal.appvendor.example");
		getCookie("www.appvendor.example");
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		initJockey();
		// Jockey handlers are registered and cookies read on every resume, before super.onResume.
		getCookies();
		super.onResume();
	}

	//************************************ Web View Methods ****************************//
	/**
	 * Method to configuring web view
	 */
	private void configureBrowser()
	{

		browser.getSettings().setDomStorageEnabled(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setAllowFileAccess(true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setAllowContentAccess(true);
		browser.addJavascriptInterface(new MyJavascriptInterface(this), "Android");
		myWebClient = new MyWebClient();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
			CookieManager.getInstance().setAcceptThirdPartyCookies(browser, true);
		}

		browser.setWebViewClient(myWebClient);
		browser.setWebChromeClient(new ChromeClient());
	}

	/*
	 * @see com.braretro.activities.BaseActivity#loginFailed()
	 */
	@Override
	public void loginFailed()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		// The login screen replaces this activity without a transition, and finish() keeps this
		// activity off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	/*
	 * @see com.braretro.activities.BaseActivity#loginSuccess(com.braretro.dto.MobileResponse)
	 */
	@Override
	public void loginSuccess(MobileResponse mobileResponse)
	{
		// The server redirect is loaded as is, without the mobileapp parameter that onCreate adds.
		bmbyCurrentUrl = mobileResponse.Redirect;
		continueWithWebView();
	}

	/**
	 * MyWebClient class to handle all web url
	 */
	private class MyWebClient extends WebViewClientURI
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The progress view covers each page load from start to finish, apart from the
			// explicit show and hide events.
			showView(view_progress);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			hideView(view_progress);
			super.onPageFinished(view, url);
		}
	}
}
