/*
 * Hosts the overlay screens that subclasses show and hide over their main WebView `browser`: terms
 * of use, network error, splash and progress loaders, a popup web view and a muted intro video.
 * While resumed, it watches Wi-Fi state changes and shows or hides the network-error overlay.
 * Auto-login chains a SOAP GetToken call into a REST mobile login whose outcome reaches the
 * loginSuccess or loginFailed hooks that subclasses override. A Jockey go-back payload steps the
 * browser back, then reloads, redirects or runs a delayed command. A JavaScript bridge lets the
 * page take or pick a photo, which is scaled, rotated, JPEG-encoded in Base64 and passed to the
 * page's setFileData function.
 */
package com.braretro.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.VideoView;

import com.braretro.R;
import com.braretro.customviews.BmbyLoginAlertDialog;
import com.braretro.customviews.DesignToast;
import com.braretro.dto.GetTokenRequest;
import com.braretro.dto.GetTokenResponse;
import com.braretro.dto.MobileResponse;
import com.braretro.jokey.dto.GoBackResponse;
import com.braretro.rest.HttpRequestType;
import com.braretro.rest.RestServiceTask;
import com.braretro.rest.RestServiceTaskHandler;
import com.braretro.soap.AsyncTaskManager;
import com.braretro.soap.CallSoapTask;
import com.braretro.soap.OnAsyncTaskCompleteListener;
import com.braretro.utilities.AppSettings;
import com.braretro.utilities.WebViewClientURI;
import com.braretro.utils.PermissionsUtils;
import com.google.gson.Gson;
import com.jockeyjs.Jockey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BaseActivity extends FragmentActivity
{
    /**
     * Never assigned in this class, so goBackHandler and onActivityResult rely on a subclass
     * setting it before they run.
     */
    protected WebView browser;
    protected Jockey jockey;
    protected OkHttpClient client = new OkHttpClient();
    private VideoView videoView_player;
    private View view_network_error;
    private View view_splash_screen, view_player;
    public View view_term_of_use, view_progress;
    public View view_popup;
    public WebView webView_popup;
    private DesignToast dt;
    /**
     * Set by stop and cleared by play; when the video completes, true hides the player, while
     * false leaves the player up and brings the progress overlay to the front.
     */
    private boolean hideWenDone = false;

    private final static String TERM_OF_USE = "file:///android_asset/TOU.html";
    private final static String NETWORK_ERROR = "file:///android_asset/NetworkError.html";
    private final static String LOADING = "file:///android_asset/loading.html";
    private AsyncTaskManager taskManager;
    private BmbyLoginAlertDialog bLoginFailed;

    /**
     * Passed to startActivityForResult and matched again in onActivityResult; REQUEST_GALLERY also
     * means the image Uri must be read from the result intent.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private final static boolean testLogger = true;

    /**
     * Goes through the styled DesignToast, unlike the private showToast near the end, which uses a
     * plain short Toast.
     */
    public void ShowToast(String s)
    {
        initBasicToast(s);
    }
    public void showView(View view)
    {

        Log.i("MOVIE", "showView " +getNameOfView(view));
        view.setVisibility(View.VISIBLE);
        // bringToFront makes the newly shown overlay draw above sibling overlays that are already
        // visible.
        view.bringToFront();
        // The player's VideoView draws on top of the window, so its visibility is switched
        // together with its container here and in hideView.
        if(view == view_player)
            videoView_player.setVisibility(View.VISIBLE);
    }

    public void hideView(View view)
    {

        Log.i("MOVIE", "hideView " +getNameOfView(view));
        view.setVisibility(View.GONE);
        if(view == view_player)
            videoView_player.setVisibility(View.GONE);
    }

    /**
     * Used only to label log lines; any view that is not one of the six overlay fields is logged
     * as "NA".
     */
    private String getNameOfView(View view)
    {
        String s ="NA";
        if(view == view_player)
            s = "view_player";
        else if(view == view_splash_screen)
            s = "view_splash_screen";
        else if(view == view_term_of_use)
            s = "view_term_of_use";
        else if(view == view_progress)
            s = "view_progress";
        else if(view == view_popup)
            s = "view_popup";
        else if(view == view_network_error)
            s = "view_network_error";
        return s;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_view);

        // Read from a boolean resource, so the orientation lock can differ between resource
        // qualifiers.
        if (this.getResources().getBoolean(R.bool.portrait_only)) 
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // onResume repeats this null check, so the manager exists whichever callback runs first.
        if(taskManager==null)
            taskManager = new AsyncTaskManager(this);

        initControls();

    }

    @Override
    protected void onResume()
    {
        // Checked immediately, so the overlay matches the current state even if no broadcast
        // arrives after resume.
        checkInternetConnection();
        if(taskManager ==null)
            taskManager = new AsyncTaskManager(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onPause, so each registration is paired with one
        // removal; this action reports Wi-Fi state changes only.
        registerReceiver(networkChangeReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        CookieSyncManager.getInstance().stopSync();
        unregisterReceiver(networkChangeReceiver);
        super.onPause();
    }

    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() { //checks if the network connection have been change

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // checkAudioControl only logs the ringer mode; the visible effect comes from the
            // connectivity check.
            checkAudioControl();
            checkInternetConnection();
        }
    };

    protected void initControls()
    {
        // term of use document
        view_term_of_use = this.findViewById(R.id.view_term_of_use);
        // Both the terms and the network-error containers hold a WebView with id terms_web, so
        // each lookup is scoped to its own container and not to the activity.
        WebView wv_term_of_use = (WebView)view_term_of_use.findViewById(R.id.terms_web);
        wv_term_of_use.getSettings().setDisplayZoomControls(false);
        wv_term_of_use.getSettings().setJavaScriptEnabled(true);
        wv_term_of_use.loadUrl(TERM_OF_USE);

        // network error html
        view_network_error = this.findViewById(R.id.view_network_error);
        WebView wv_network_error = (WebView)view_network_error.findViewById(R.id.terms_web);
        wv_network_error.getSettings().setDisplayZoomControls(false);
        wv_network_error.getSettings().setJavaScriptEnabled(true);
        wv_network_error.loadUrl(NETWORK_ERROR);

        // html loader
        view_splash_screen = this.findViewById(R.id.view_splash_screen);
        // The same loading page goes into two separate indicators, one on the splash overlay and
        // one on the progress overlay.
        WebView wv_loading_gif_1 = (WebView)view_splash_screen.findViewById(R.id.wv_LoadingIndicator);
        wv_loading_gif_1.getSettings().setJavaScriptEnabled(true);
        wv_loading_gif_1.loadUrl(LOADING);

        view_progress = this.findViewById(R.id.view_progress);
        WebView wv_loading_gif_2 = (WebView)view_progress.findViewById(R.id.wv_LoadingIndicator);
        wv_loading_gif_2.getSettings().setJavaScriptEnabled(true);
        wv_loading_gif_2.loadUrl(LOADING);
        // A transparent background lets the page under the progress overlay show through.
        wv_loading_gif_2.setBackgroundColor(Color.TRANSPARENT);

        // web view popup
        view_popup = this.findViewById(R.id.view_popup);
        WebView wv_popup = (WebView)view_popup.findViewById(R.id.popUpWebView);
        // Kept in a field so showPopUp can load later URLs into this WebView.
        webView_popup = wv_popup;
        wv_popup.getSettings().setDomStorageEnabled(true);
        wv_popup.getSettings().setJavaScriptEnabled(true);
        wv_popup.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv_popup.getSettings().setLoadWithOverviewMode(true);
        wv_popup.getSettings().setBuiltInZoomControls(true);
        wv_popup.getSettings().setUseWideViewPort(true);
        wv_popup.getSettings().setAllowFileAccess(true);
        wv_popup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_popup.setWebViewClient(new WebViewClientURI());

        view_player = this.findViewById(R.id.view_player);
        videoView_player = (VideoView) view_player.findViewById(R.id.vv_player);
        // Builds an android.resource Uri from the package name and the raw resource id so the
        // VideoView can play bundled video.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.wen_18d);
        videoView_player.setVideoURI(uri);
        videoView_player.setZOrderOnTop(true);
        videoView_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Volume 0 on both channels mutes the video each time it is prepared.
                mp.setVolume(0, 0);
            }
        });

        videoView_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.i("MOVIE", "onCompletion hideWenDone: " + hideWenDone);
                // Example: play and then stop before the end sets the flag to true, so completion
                // hides the player; play without stop leaves it false, so completion shows the
                // progress overlay above the still-visible player.
                if(hideWenDone)
                    hideView(view_player);
                else
                    showView(view_progress);
            }
        });
        dt = new DesignToast(this);
    }

    /**
     * Returns true only on first use, after showing the terms; termOfUse_confirm clears the
     * first-use flag so the terms appear until accepted.
     */
    public boolean showTermOfUse()
    {
        if(AppSettings.getSharedInstance().isFirstUse())
        {
            showView(view_term_of_use);
            return true;
        }
        return false;
    }

    public void termOfUse_cancel(View v)
    {
        // Declining closes the activity without clearing the first-use flag, so the terms appear
        // again on the next launch.
        finish();
    }

    public void termOfUse_confirm(View v)
    {
        AppSettings.getSharedInstance().setIsFirstUse(false);
        hideView(view_term_of_use);
    }

    public void networkError_tryAgain(View v)
    {
        // Only re-checks; the overlay stays up while the device is still offline.
        checkInternetConnection();
    }

    public void networkError_cancel(View v)
    {
        finish();
    }

    private void checkAudioControl()
    {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp","Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp","Silent mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp","Normal mode");
                break;
        }
    }

    private void checkInternetConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treated as offline when there is no active network, or it is not available, or not
        // connected; each condition fetches the network info again.
        if (cm.getActiveNetworkInfo() == null ||
                !cm.getActiveNetworkInfo().isAvailable()                     ||
                !cm.getActiveNetworkInfo().isConnected())
        {
            showView(view_network_error);
        }
        else
        {
            hideView(view_network_error);
        }
    }

    void showPopUp(String url)
    {
        // The URL is loaded before the overlay is shown, so the popup opens already loading.
        webView_popup.loadUrl(url);
        showView(view_popup);
    }

    public static void getCookie(String siteName)
    {
        // String concatenation prints "null" when CookieManager has no cookie for the site.
        Log.i("Cookie", siteName + "\n" + CookieManager.getInstance().getCookie(siteName));
    }

    public void stop()
    {
        Log.i("MOVIE", "stop hideWenDone:" + hideWenDone);
        hideWenDone = true;
        // If the video has already finished, it is hidden now; otherwise the flag makes the
        // completion listener hide it.
        if (!videoView_player.isPlaying())
            hideView(view_player);
    }

    void play()
    {
        Log.i("MOVIE", "play hideWenDone:" + hideWenDone);
        try
        {
            // The player is shown before start and the flag is cleared, so completion shows the
            // progress overlay unless stop is called first; any exception is printed and
            // swallowed.
            showView(view_player);
            hideWenDone = false;
            videoView_player.requestFocus();
            videoView_player.start();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

//Login squear
    public boolean isAutoLogin()
    {
        AppSettings appSettings = AppSettings.getSharedInstance();
        // True only when a saved user name and mobile hash are both non-empty and auto-login is
        // enabled, the same test autoLogin applies.
        if(!(appSettings.getUserName().length()>0) || !appSettings.getAutoLogin() || !(appSettings.getMobileHash().length()>0) )
        {
            return false;
        }
        return true;
    }

    public void autoLogin()
    {

        AppSettings appSettings = AppSettings.getSharedInstance();

        if(appSettings.getUserName().length()>0 && appSettings.getAutoLogin() && appSettings.getMobileHash().length()>0)
        {

            // The password is sent empty and the saved mobile hash is sent with the user name.
            callGetToken(appSettings.getUserName(), "", appSettings.getMobileHash()); // get new auth Token

        }
        else
        {
            goToLogin();

        }
    }

    public void goToLogin()
    {
        Intent loginScreen = new Intent(this, LoginActivity.class);
        loginScreen.putExtras(getIntent());
        // The current intent's extras are copied over; CLEAR_TOP with SINGLE_TOP reuses an
        // existing login screen in the back stack and removes activities above it, and finish
        // removes this one.
        loginScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginScreen);
        finish();

    }

    protected void JockeyToastTest(String temp)
    {

    }


    public void callGetToken(final String userName, String password, String mobileHash)
    {
        // Calls the GetToken operation and parses its reply into GetTokenResponse; the task
        // manager reports back through the listener below.
        CallSoapTask<GetTokenRequest, GetTokenResponse> callGetTokenWS = new CallSoapTask<GetTokenRequest, GetTokenResponse>("GetToken", GetTokenResponse.class);
        GetTokenRequest getTokenRequest = new GetTokenRequest(userName,password,mobileHash,"");
        taskManager.executeTask(callGetTokenWS, getTokenRequest, null, new OnAsyncTaskCompleteListener<GetTokenResponse>() {
            @Override
            public void onTaskCompleteSuccess(GetTokenResponse data)
            {
                AppSettings appSettings = AppSettings.getSharedInstance();

                // Success needs a return object with a null or empty Error plus a non-empty hash
                // and token; for example, Error "" with both values set passes, while an empty
                // MobileHash fails.
                if (data.GetTokenReturn != null &&
                        (data.GetTokenReturn.Error == null || data.GetTokenReturn.Error.length() == 0) &&
                        data.GetTokenReturn.MobileHash != null && data.GetTokenReturn.MobileHash.length() != 0 &&
                        data.GetTokenReturn.MobileToken != null && data.GetTokenReturn.MobileToken.length() != 0)
                {
                    // The refreshed hash is saved before the REST call, so later isAutoLogin
                    // checks use it even if the second step fails.
                    appSettings.setMobileHash(data.GetTokenReturn.MobileHash);
                    appSettings.setUserId(data.GetTokenReturn.UserID);
                    appSettings.setUserName(userName);

                    // Second step: a REST GET whose path ends with token + "/" + hash; its result
                    // goes to mobileRestServiceTaskHandler.
                    new RestServiceTask(BaseActivity.this, mobileRestServiceTaskHandler, MobileResponse.class,
                            null, "https://mobile.service.example/Login/json/mobile", data.GetTokenReturn.MobileToken + "/" + data.GetTokenReturn.MobileHash,
                            null, null, 30, HttpRequestType.HttpGet, false).execute();
                }
                else
                {
                    hideView(view_progress);
                    // Clearing the hash makes isAutoLogin return false until a later login stores
                    // a new one.
                    appSettings.setMobileHash("");
                    // Shows the server's error text, or an empty message when there is no return
                    // object.
                    bLoginFailed = new BmbyLoginAlertDialog(BaseActivity.this, data.GetTokenReturn != null ? data.GetTokenReturn.Error : "");
                    bLoginFailed.show();
                    bLoginFailed.close.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // loginFailed runs only when the user closes the dialog, not when it
                            // appears.
                            loginFailed();
                            bLoginFailed.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onTaskFailed(Exception e)
            {
                e.printStackTrace();
                // A failed SOAP task clears the hash and calls loginFailed at once, without a
                // dialog.
                AppSettings appSettings = AppSettings.getSharedInstance();
                appSettings.setMobileHash("");
                loginFailed();
            }
        });
    }

    private final RestServiceTaskHandler mobileRestServiceTaskHandler = new RestServiceTaskHandler()
    {
        @Override
        public void OnComplete(String _resultCode, Object _result)
        {
            // The progress overlay is hidden in both branches; a null result or one of another
            // type counts as a failed login.
            hideView(view_progress);
            if(_result != null && _result instanceof MobileResponse)
            {
                MobileResponse rsp = (MobileResponse)_result;
                loginSuccess(rsp);
            }
            else
            {
                loginFailed();
            }
        }
    };

    /**
     * Empty hook for subclasses, called with the parsed REST response after both login steps
     * succeed.
     */
    public void loginSuccess(MobileResponse rsp)
    {
    }

    /**
     * Empty hook for subclasses, called after either login step fails.
     */
    public void loginFailed()
    {
    }

//  Toast UI
    private void initBasicToast(String tMsg)  // reference of how to build a toast
    {
        // Defining toast attributes
        DesignToast.ToastAttrs.tDuration = Toast.LENGTH_LONG;
        // ToastAttrs is set through static fields, so all of them are filled in before each Show
        // call.
        DesignToast.ToastAttrs.tGravity = Gravity.BOTTOM;
        DesignToast.ToastAttrs.tMsg = tMsg;
        DesignToast.ToastAttrs.tHorMargin = 0;
        DesignToast.ToastAttrs.tVerMargin = 30;
        DesignToast.ToastAttrs.tLayout = R.layout.basic_toast_layout;
        dt.Show();
    }

// START go_back from web view
    protected void goBackHandler(String payload)
    {
        try
        {
            // Shown first; nothing in this method hides it again.
            showView(view_progress);
            Gson gson = new Gson();
            // Any exception, including malformed JSON or a null payload, ends in the catch below,
            // which only logs.
            final GoBackResponse goBackResponse = gson.fromJson(payload, GoBackResponse.class);
            // A native target replaces the web navigation; the rest of the payload is then
            // ignored.
            if(goBackResponse.IsNative)
                changeScreenByJockeyPayload(goBackResponse.RedirectToNativeScreen());
            else
            {
                int delay = 0;
                int steps = 0;
                boolean goBackFlag = false;
                // Goes back up to Steps times and stops early when history runs out; for example,
                // Steps 3 with one history entry does one goBack, then breaks with goBackFlag
                // true.
                while (steps < goBackResponse.Steps)
                {
                    if (browser.canGoBack())
                    {
                        steps++;
                        goBackFlag = true;
                        Log.i("com.braretro", "BROWSER GO BACK " + steps + " FROM " + goBackResponse.Steps);
                        browser.goBack();
                    }
                    else
                        break;
                }
                Log.i("com.braretro", "HANDLER FINISH LOOP");
                // 3500 ms when at least one goBack happened, 0 otherwise; the reload and the
                // commands below wait for this delay.
                delay = goBackFlag ? 3500 : 0;
                // DoRefresh takes priority; a redirect link is loaded at once, without the delay.
                if (goBackResponse.DoRefresh)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            browser.reload();
                        }
                    }, delay);
                }
                else if (!goBackResponse.RedirectToLink().isEmpty())
                {
                    browser.loadUrl(goBackResponse.RedirectToLink());
                }

                // JCommand takes priority over JAction, and either one runs whichever refresh or
                // redirect branch was taken above.
                if (goBackResponse.JCommand != null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.i("com.braretro", "HANDLER PERFORM JS COMMAND");
                            browser.loadUrl(goBackResponse.JCommand);
                        }
                    }, delay);
                }
                else if (goBackResponse.JAction != null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Sends the Jockey event name and its inner payload to the main
                            // browser.
                            jockey.send(goBackResponse.JAction.jName, browser, goBackResponse.JAction.jInnerPayload);
                        }
                    }, delay);
                }
            }
        }
        catch(Exception e)
        {
            Log.e("com.braretro", "Error in GoBackResponse");
        }
    }

    /**
     * LOGIN clears saved credentials, opens the login screen and finishes; SPLASH shows the player
     * without starting playback; TERMS shows the terms only on first use; any other value does
     * nothing.
     */
    private void changeScreenByJockeyPayload(GoBackResponse.Screen screen)
    {
        Intent intent = null;
        switch (screen)
        {
            case LOGIN:
                clearUserLoginData();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case SPLASH:
                showView(view_player);
                break;
            case TERMS:
                showTermOfUse();
                break;
            default:
                break;
        }

    }

    private void clearUserLoginData()
    {
        // Disabling auto-login and clearing the hash both make isAutoLogin return false.
        AppSettings.getSharedInstance().setAutoLogin(false);

        AppSettings.getSharedInstance().setMobileHash("");
    }
// END go_back from web view
    protected class MyJavascriptInterface
    {
        final Context mContext;

        MyJavascriptInterface(Context _context)
        {
            mContext = _context;
        }

        @JavascriptInterface
        public void showToast(String toast)
        {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void choosePhoto()
        {
            // If storage permission is not held yet, selection resumes in
            // onRequestPermissionsResult under REQUEST_STORAGE once it is granted.
            if(PermissionsUtils.verifyStoragePermissions(BaseActivity.this))
                selectImage();
        }
    }

    /**
     * Shared by selectImage (camera target), onActivityResult (gallery result), getBitmapFromUri
     * and fixBitmapOrientation.
     */
    private Uri imageUri = null;

    private void selectImage()
    {
        final CharSequence[] items = {"Take Photo", "Choose Existing", "Cancel"};
        ContextThemeWrapper ctw;
        // API 11 and above get the Holo light dialog theme; older versions fall back to the plain
        // light theme.
        if (Build.VERSION.SDK_INT >= 11)
        {
            ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
        else
        {
            ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // Options are matched by label text, so the items array and these comparisons must
                // change together.
                if (items[item].equals("Take Photo"))
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to a fixed file on external storage, overwritten each
                    // time; its file Uri makes fixBitmapOrientation read EXIF data.
                    File f = new File(Environment.getExternalStorageDirectory(), "BmbyPic.jpg");
                    imageUri = Uri.fromFile(f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
                else if (items[item].equals("Choose Existing"))
                {
                    // For the gallery, the result intent's data Uri later replaces imageUri.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);
                }
                else if (items[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only WebViewActivity and WebClientActivity subclasses handle picked images; other
        // subclasses ignore the result.
        if (this instanceof WebViewActivity || this instanceof WebClientActivity)
        {
            super.onActivityResult(requestCode, resultCode, intent);

            // Cancelled results are ignored; for camera results imageUri still holds the file set
            // in selectImage.
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == REQUEST_GALLERY)
                {
                    imageUri = intent.getData();
                }

                // Null means the image could not be decoded.
                final Bitmap bmp = getBitmapFromUri();
                if (bmp == null)
                {
                    Toast.makeText(this, "Loading image failed, Try again later.", Toast.LENGTH_SHORT).show();
                    return;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 90; the bitmap is recycled once compressed because only the
                // bytes are used afterwards.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                bmp.recycle();
                byte[] byteArray = stream.toByteArray();

                String base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                // img_size is the JPEG byte count, not the Base64 length, and the name is always
                // "file-name".
                String jObj = createJsonObjFromImgDetails(base64, byteArray.length, "file-name");

                // The JSON goes inside a single-quoted JavaScript string passed to the page's
                // setFileData; it is an empty string if building the JSON failed.
                browser.loadUrl("javascript:setFileData('" + jObj + "')");

            }
        }
    }

    private Bitmap getBitmapFromUri()
    {
        // Notifies observers of the image Uri before the bitmap is read.
        getContentResolver().notifyChange(imageUri, null);
        ContentResolver cr = getContentResolver();
        Bitmap bi = null;
        try
        {
            // If decoding succeeds but fixBitmapOrientation throws, the unscaled, unrotated bitmap
            // is returned; only a decoding failure yields null.
            bi = MediaStore.Images.Media.getBitmap(cr, imageUri);
            bi = fixBitmapOrientation(bi);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bi;
    }

    /**
     * Maps EXIF orientation codes to clockwise degrees; normal, flipped and transposed codes all
     * give 0.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        else
            return 0;
    }

    protected class ChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // Page alerts are shown as native dialogs themed for the platform version.
            ContextThemeWrapper ctw;
            if (Build.VERSION.SDK_INT >= 11)
            {
                ctw = new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            }
            else
            {
                ctw = new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Light_NoTitleBar);
            }
            new AlertDialog.Builder(ctw)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }

                    })
                    .show();
            // The result is cancelled at once, so page script continues without waiting for the
            // dialog; returning true stops WebView from showing its own alert.
            result.cancel();
            return true;
        }

        @TargetApi(21)
        @Override
        public void onPermissionRequest(final PermissionRequest request)
        {
            Log.e("com.braretro", "onPermissionRequest");
            // The page gets the camera or microphone only when the user allows it for its origin.
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Confirm grants every requested resource and Cancel denies; the dialog cannot
                    // be dismissed otherwise, so the request is always answered.
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        request.grant(request.getResources());
                    else
                        request.deny();
                }
            };
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.web_permission_request, request.getOrigin(), TextUtils.join(", ", request.getResources())))
                    .setPositiveButton(R.string.Confirm, answer)
                    .setNegativeButton(R.string.Cancel, answer)
                    .setCancelable(false)
                    .show();
        }
    }

    private Bitmap fixBitmapOrientation(Bitmap bmpOrg) throws IOException
    {
        // -1 means unknown; content Uris read the MediaStore ORIENTATION column, which already
        // holds degrees, and file Uris read EXIF.
        int rotation = -1;
        if (imageUri.getScheme().equals("content"))
        {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            try
            {
                // A failed query or an empty cursor leaves rotation at -1, so no rotation is
                // applied.
                Cursor c = getContentResolver().query(imageUri, projection, null, null, null);
                if (c.moveToFirst())
                {
                    rotation = c.getInt(0);
                }
                c.close();
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            final ExifInterface exif = new ExifInterface(imageUri.getPath());
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotation = exifToDegrees(rotation);
        }
        int width = bmpOrg.getWidth();
        int height = bmpOrg.getHeight();
        // Example: 4000x3000 gives newHeight 3000*960/4000 = 720 and newWidth 960; a 480x640 image
        // is enlarged to 720x960, and a square goes to 960x960 through the else branch.
        int max = 960;

        // Scale so that the longer side is max pixels.
        int newWidth = 0, newHeight = 0;
        if (width > height)
        {
            newHeight = (height * max) / width;
            newWidth = max;
        }
        else
        {
            newWidth = (width * max) / height;
            newHeight = max;
        }

        // Keep the original bitmap if scaling fails.
        Bitmap newBmp = bmpOrg;
        try
        {
            // filter false scales without bilinear filtering.
            newBmp = Bitmap.createScaledBitmap(bmpOrg, newWidth, newHeight, false);
        }
        catch (Exception e)
        {
        }

        Bitmap resizedBitmap = null;

        // Both 0 and unknown return the scaled bitmap unrotated.
        if (rotation == -1 || rotation == 0)
        {
            return newBmp;
        }
        else
        {
            Matrix matrix = new Matrix();
            // For 90 or 270 degrees the rotated bitmap swaps its dimensions, for example 960x720
            // becomes 720x960.
            matrix.preRotate(rotation);

            try
            {
                resizedBitmap = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
            }
            catch (OutOfMemoryError ou)
            {
                // On failure the error text is toasted and the scaled, unrotated bitmap is
                // returned.
                showToast(ou.getMessage());
                return newBmp;
            }
            catch (Exception e)
            {
                showToast(e.getMessage());
                return newBmp;
            }
            return resizedBitmap;
        }

    }
    private void showToast(String msg)
    {
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the JSON text, or an empty string if building it throws.
     */
    private String createJsonObjFromImgDetails(String base64Img, int len, String fileName)
    {
        JSONObject json;
        try
        {
            json = new JSONObject();
            json.put("img_b64", base64Img);
            json.put("img_size", len);
            json.put("img_name", fileName);
            return json.toString();
        }
        catch (Exception e)
        {
        }
        return "";
    }
// START Permission control
@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                       @NonNull int[] grantResults)
{
    switch (requestCode)
    {
        case PermissionsUtils.REQUEST_STORAGE:
        {
            // An empty grantResults, as with an interrupted request, counts as denied; a grant
            // resumes the photo choice started by choosePhoto.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                selectImage();
            }
            else
            {
                showToast("Gallery: Permission denied");
            }
            break;
        }
        // For request code 3 only a denial is handled, with a toast and no new request.
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                showToast("Camera: Permission denied");
            }
            break;
        case PermissionsUtils.REQUEST_RECORD_AUDIO: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The rationale is shown unless the user chose not to be asked again; OK asks for
                // the permission again, and otherwise only a toast reports the denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("This permission is important to record audio.")
                            .setTitle("Important permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, PermissionsUtils.REQUEST_RECORD_AUDIO);

                        }
                    });
                    builder.show();
                }
                else
                {
                    showToast("Record: Permission denied");
                }
            }
        }
        break;

        default:
            break;
    }
}
// END Permission control

}
