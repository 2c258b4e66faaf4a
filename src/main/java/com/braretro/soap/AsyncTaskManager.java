package com.braretro.soap;

import android.app.ProgressDialog;
import android.content.Context;

public final class AsyncTaskManager implements IProgressTracker {
    
    private ProgressDialog progressDialog;
    
    public AsyncTaskManager (Context context) {        
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);        
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);             
   }
    
    public<T, P> void executeTask(AbstractProgressableAsyncTask<P, T> task, P params, CharSequence msg, OnAsyncTaskCompleteListener<T> onComplete) {
        if(msg != null) progressDialog.setMessage(msg);
        else progressDialog = null;
        task.setOnTaskCompletionListener(onComplete);
        task.setProgressTracker(this);
        task.execute(params);
    }
    
    @Override
    public void onStartProgress() {
        if(progressDialog != null) progressDialog.show();        
    }

    @Override
    public void onStopProgress() {
        if(progressDialog != null) progressDialog.dismiss();
    }

}
