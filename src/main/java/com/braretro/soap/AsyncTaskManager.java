/*
 * Runs a progressable async task while driving a non-cancelable spinner dialog. executeTask
 * attaches the completion listener and this manager as progress tracker, then starts the task.
 * onStartProgress shows the dialog only when executeTask got a non-null message, and
 * onStopProgress dismisses it either way.
 */
package com.braretro.soap;

import android.app.ProgressDialog;
import android.content.Context;

public final class AsyncTaskManager implements IProgressTracker {
    
    private ProgressDialog progressDialog;
    private boolean showProgress;
    
    public AsyncTaskManager (Context context) {        
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);        
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);             
   }
    
    public<T, P> void executeTask(AbstractProgressableAsyncTask<P, T> task, P params, CharSequence msg, OnAsyncTaskCompleteListener<T> onComplete) {
        showProgress = msg != null;
        if(msg != null) progressDialog.setMessage(msg);
        task.setOnTaskCompletionListener(onComplete);
        task.setProgressTracker(this);
        task.execute(params);
    }
    
    @Override
    public void onStartProgress() {
        if(showProgress) progressDialog.show();        
    }

    @Override
    public void onStopProgress() {
        if(progressDialog != null) progressDialog.dismiss();
    }

}
