package com.braretro.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braretro.activities.AlarmDummyActivity;
import com.braretro.customviews.BmbySetAlertDialog;
import com.braretro.customviews.BmbySetDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the open dialogs, curtain animations, dates, list sizing, the
 * hand-offs to the dialer, SMS, mail and map apps, and alarms.
 */
public class Utils
{
    /**
     * These live beyond any one screen; the test harness sets both back to null before each test.
     */
    public static BmbySetAlertDialog mSetAlertDialog;
    public static BmbySetDateTimeDialog mSetDateTimeAlertDialog;

    private static final int CURTAIN_DURATION = 300;

    public static class CompatibilityUtil
    {
        /**
         * Large and extra-large screens count as tablets.
         */
        public static boolean isTablet(Context context)
        {
            // The mask keeps only the size bits. At least LARGE takes in both the large and the
            // extra-large sizes.
            return (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
    }

    public static Animation inFromLeftAnimation()
    {
        // Fractions of the view's own width: -1 is one full width to the left, and there is no
        // vertical move.
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToLeftAnimation()
    {
        return slide(0.0f, -1.0f);
    }

    private static Animation slide(float fromX, float toX)
    {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // 300 ms, speeding up as it goes.
        slide.setDuration(CURTAIN_DURATION);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * The date and time of a unix time in seconds.
     */
    public static String getDate(long unixSeconds)
    {
        // Seconds times 1000 give the milliseconds Date takes, e.g. 90 s is 90,000 ms. The result
        // uses the default locale and time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(unixSeconds * 1000L));
    }

    /**
     * Sets a list's height to that of all its rows, for a list inside a scrolling view.
     */
    public static void getListViewSize(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
        {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each row is built fresh, with no recycled view. measure(0, 0) leaves width and
            // height unspecified, so rows take their natural size rather than the list's width.
            View row = adapter.getView(i, null, listView);
            row.measure(0, 0);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them, e.g. 3 rows of 60 px with 2 px dividers give 184
        // px. The max keeps an empty list at 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void callPhone(String number, Activity activity)
    {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendSMS(String number, Activity activity)
    {
        // SENDTO with an smsto: address offers only messaging apps.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static void sendEmail(Activity activity, String email)
    {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * Shows the address in a map app, asking it to navigate there when navigate is set.
     */
    public static void navigateToSpot(String address, boolean navigate, Activity activity)
    {
        // geo:0,0?q= asks the map app to search for the address. Encoding keeps spaces and & in it
        // from breaking the query.
        String geo = "geo:0,0?q=" + Uri.encode(address) + (navigate ? "&navigate=yes" : "");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }

    /**
     * At the calendar's time AlarmDummyActivity rings with the title and opens the client: from its
     * JSON, or, when that is empty, fetched by the ids (project, type, client id).
     */
    public static void setAlarm(Calendar calendar, String title, String clientJson, ArrayList<String> ids, Activity activity)
    {
        Intent intent = new Intent(activity, AlarmDummyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty title adds no extra.
        if (!title.isEmpty())
        {
            intent.putExtra("alarmTitle", title);
        }
        intent.putExtra("clientInfo", clientJson);
        // ids needs at least three entries only when clientJson is empty.
        if (clientJson.isEmpty())
        {
            intent.putExtra("projectId", ids.get(0));
            intent.putExtra("type", ids.get(1));
            intent.putExtra("id", ids.get(2));
        }
        // The low 28 bits of the clock give a non-negative code that differs per alarm, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier alarm's intent. Two alarms set in the
        // same millisecond share one.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
