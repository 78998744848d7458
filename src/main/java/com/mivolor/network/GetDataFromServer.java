/*
 * Each call to getJsonFromServer starts a fresh AsyncTask: onPreExecute may show a wait dialog,
 * doInBackground picks the HttpProcess call by whether params is null, and onPostExecute closes
 * the dialog and passes the reply with the stored code to the listener.
 */
package com.mivolor.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Fetches a reply off the UI thread and hands it, with the caller's code, to the listener on the
 * UI thread: a GET when there are no params, else a form POST.
 */
public class GetDataFromServer {

    private final AsyncTaskCompleteListener<String> listener;
    /**
     * Handed back unchanged with every reply, so one listener can tell apart the requests it
     * started.
     */
    private final int code;

    public GetDataFromServer(AsyncTaskCompleteListener<String> listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    public void getJsonFromServer(final Activity activity, final String url,
                                  final List<NameValuePair> params, final boolean isProgress) {
        new AsyncTask<Void, Void, String>() {
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                if (isProgress) {
                    progress = ProgressDialog.show(activity, null, AppConstant.MSG_WAIT);
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Only null selects this path; an empty list still goes to the form POST.
                if (params == null) {
                    try {
                        return HttpProcess.postDataOnServer(url);
                    } catch (Exception e) {
                        // Any exception becomes "-1", the same text the tests expect from
                        // HttpProcess for a failed fetch.
                        return "-1";
                    }
                }
                return HttpProcess.postDataOnServerPOST(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                if (progress != null) {
                    progress.dismiss();
                }
                listener.onTaskComplete(result, code);
            }
        }.execute();
    }
}
