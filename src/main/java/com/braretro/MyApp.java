package com.braretro;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: the context that settings, the database and push notifications use, and the
 * start of the cookie sync and the image loader that the screens use.
 */
public class MyApp extends Application
{
    private static MyApp mSharedInstance;

    public static MyApp getSharedInstance()
    {
        return mSharedInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getSharedInstance returns null until onCreate reaches this line.
        mSharedInstance = this;
        CookieSyncManager.createInstance(this);
        // The image loader has to be initialised once before any screen loads images through
        // getInstance.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
