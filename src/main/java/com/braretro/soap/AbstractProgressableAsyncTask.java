package com.braretro.soap;

import android.os.AsyncTask;

/**
 * Runs one call off the UI thread, tells its progress tracker when it starts and stops, and reports
 * the result, or the exception the call threw, to its completion listener on the UI thread.
 */
public abstract class AbstractProgressableAsyncTask<P, R> extends AsyncTask<P, Void, R>
{
    private IProgressTracker progressTracker;
    private OnAsyncTaskCompleteListener<R> onTaskCompletionListener;
    private Exception exception;

    public void setProgressTracker(IProgressTracker progressTracker)
    {
        this.progressTracker = progressTracker;
    }

    public void setOnTaskCompletionListener(OnAsyncTaskCompleteListener<R> onTaskCompletionListener)
    {
        this.onTaskCompletionListener = onTaskCompletionListener;
    }

    protected abstract R performTaskInBackground(P params) throws Exception;

    @Override
    protected void onPreExecute()
    {
        if (progressTracker != null)
        {
            progressTracker.onStartProgress();
        }
    }

    @Override
    protected R doInBackground(P... params)
    {
        try
        {
            // Only the first parameter is used. An execute with none throws here, and that too is
            // reported through onTaskFailed.
            return performTaskInBackground(params[0]);
        }
        catch (Exception e)
        {
            // Kept for onPostExecute, which runs on the UI thread. The null result is then not
            // passed on.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result)
    {
        // Progress stops even when no listener is set.
        if (progressTracker != null)
        {
            progressTracker.onStopProgress();
        }
        if (onTaskCompletionListener == null)
        {
            return;
        }
        // Success is decided by the exception, not the result, so a task may succeed with null.
        if (exception == null)
        {
            onTaskCompletionListener.onTaskCompleteSuccess(result);
        }
        else
        {
            onTaskCompletionListener.onTaskFailed(exception);
        }
    }
}
