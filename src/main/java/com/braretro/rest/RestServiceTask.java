/*
 * Runs one ServicesUtilty.CallRestService call on a background thread and delivers the result to a
 * RestServiceTaskHandler on the UI thread. onPreExecute optionally shows a progress dialog, and
 * doInBackground stores the response in returndObject. taskDone, reached from both normal
 * completion and cancellation, passes that field to the handler and then dismisses the dialog.
 * Callers construct the task and then call the no-argument execute().
 */
package com.braretro.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

public class RestServiceTask extends AsyncTask<Integer, Integer, Object> {

    public int timeOutSec;
    public RestServiceTaskHandler handler;
    /**
     * Result of the call, written in doInBackground and read by taskDone on the UI thread.
     */
    public Object returndObject;
    public Class<?> returnType;

    public Context context;
    public String serviceName;
    public String additionalUrlParams;
    private Object payload;
    private boolean isXmlResponce;
    private HttpRequestType httpRequestType;
    /**
     * Set only when onPreExecute shows a dialog; null otherwise.
     */
    public ProgressDialog progDailog;
    public String title;
    public String message;

    /**
     * A timeOutSec of -1 selects the default timeout in ServicesUtilty; if title and message are
     * both null, no dialog is shown.
     */
    public RestServiceTask(Context context, RestServiceTaskHandler handler,Class<?> returnType, Object payload, String serviceName, String additionalUrlParams, String title,
                           String message, int timeOutSec, HttpRequestType httpRequestType,boolean isXmlResponce) {
        super();
        this.handler = handler;
        this.returnType = returnType;
        this.context = context;
        this.additionalUrlParams = additionalUrlParams;
        this.serviceName = serviceName;
        this.title = title;
        this.message = message;
        this.timeOutSec = timeOutSec;
        this.httpRequestType = httpRequestType;
        this.payload = payload;
        this.isXmlResponce = isXmlResponce;
    }

    /**
     * From Honeycomb on, the thread pool executor lets several tasks run at once instead of
     * queuing on the serial default; older versions fall back to the standard execute.
     */
    public void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        else
            this.execute(0, 0);
    }

    @Override
    protected Object doInBackground(Integer... params) {
        Log.w("RestServiceTask", "doInBackground - start ");
        String innerServiceName = serviceName;
        // Non-empty extra params are appended as a path segment, so a service URL ending "/mobile"
        // with params "42" calls ".../mobile/42".
        if (additionalUrlParams != null && !additionalUrlParams.equals("")) {
            innerServiceName += "/" + additionalUrlParams;
        }
        returndObject = null;
        returndObject = ServicesUtilty.CallRestService(innerServiceName, payload, returnType, timeOutSec, httpRequestType,isXmlResponce);
        Log.w("RestServiceTask", "doInBackground - end");
        return returndObject;
    }


    @Override
    protected void onPreExecute() {
        Log.w("RestServiceTask", "onPreExecute - start");
        // A dialog appears if either title or message is given; its cancel listener cancels the
        // task with interruption, which leads to onCancelled instead of onPostExecute.
        if (title != null || message != null) {
            Log.w("RestServiceTask", "onPreExecute - if (title != null && message != null)");
            progDailog = ProgressDialog.show(context, title, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RestServiceTask.this.cancel(true);
                }
            });
        }
        super.onPreExecute();
        Log.w("RestServiceTask", "onPreExecute - end");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation still notifies the handler with whatever returndObject holds, which is null
        // unless the background call had already finished, so handlers must accept a null result.
        taskDone();
    }


    @Override
    protected void onPostExecute(Object returnedtObject) {
        // The argument is ignored; the returndObject field set in doInBackground carries the same
        // value to the handler.
        taskDone();
    }

    private void taskDone() {
        Log.w("RestServiceTask", "taskDone - start");
        try {
            Log.w("RestServiceTask", "taskDone - else");
            // The handler receives serviceName without the appended params, so it identifies the
            // endpoint rather than the full URL.
            handler.OnComplete(serviceName, returndObject);
        } finally {
            // Dismissing in finally closes the dialog even if the handler throws; any error from
            // dismissal is printed and swallowed.
            try {
                if (progDailog != null) {
                    Log.w("RestServiceTask", "taskDone - if (progDailog != null)");
                    progDailog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.w("RestServiceTask", "taskDone - end");
    }

}
