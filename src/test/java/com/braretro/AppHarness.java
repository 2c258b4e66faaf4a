package com.braretro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braretro.db.DBSourceAccess;
import com.braretro.utilities.AppSettings;
import com.braretro.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the stand-in servers, a fresh app state for each
 * test, waiting for work off the main thread, and reading and drawing a screen.
 */
public final class AppHarness
{
    private AppHarness()
    {
    }

    /**
     * Starts the stand-in servers, lets the threads a former test's screens started end (they
     * write to whatever settings and database are current), and forgets that app's singletons.
     */
    public static void freshApp() throws Exception
    {
        standin.StandInServers.start();
        // Waits at most 15 s while another thread has a frame in com.braretro.activities, such as
        // a screen's search thread. After that the test goes on anyway.
        for (long end = System.currentTimeMillis() + 15000; appThreadsRunning() && System.currentTimeMillis() < end; )
        {
            Thread.sleep(20);
        }
        // Reflection writes null into the private static fields, so the next test starts without
        // the former test's settings or database instance.
        clear(AppSettings.class, "mSharedInstance");
        clear(DBSourceAccess.class, "mDBInstance");
        Utils.mSetAlertDialog = null;
        Utils.mSetDateTimeAlertDialog = null;
    }

    private static boolean appThreadsRunning()
    {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            for (StackTraceElement frame : thread.getValue())
            {
                // The calling thread is skipped so the test's own stack never counts.
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.braretro.activities."))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clear(Class<?> type, String field) throws Exception
    {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The null receiver works because both fields are static.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds; false after 15 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // The looper is idled before each check, so runOnUiThread work posted by a background
        // thread has run. Rounds are 20 ms apart.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return true;
            }
        }
        return false;
    }

    /** A quick horizontal swipe across the view at height y, as a finger makes it. */
    public static void fling(View view, float y, float fromX, float toX)
    {
        long start = SystemClock.uptimeMillis();
        // Down at fromX, three moves at quarter steps 10 ms apart, up at toX after 40 ms. E.g. 50
        // to 450 moves through 150, 250 and 350: 400 px in 40 ms, far over the swipe thresholds.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 3; step++)
        {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs whatever the gesture posted to the main looper before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen: shown text views, and the hints of empty fields. */
    public static List<String> visibleTexts(View view)
    {
        List<String> texts = new ArrayList<String>();
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown())
        {
            return texts;
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
            {
                texts.add(text.getText().toString());
            }
            else if (view instanceof EditText && text.getHint() != null)
            {
                // Brackets tell a hint from typed text. Empty text views that are not edit fields
                // add nothing.
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> visibleTexts(Activity activity)
    {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The views of a type below the root, the root included. */
    public static <T extends View> List<T> views(View root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
        {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Draws the view as it is laid out into a PNG file. */
    public static void savePng(View view, File file) throws Exception
    {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
