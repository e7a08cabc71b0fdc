/*
 * Sends a Volley GET for the URL given to SetCallbackUrl from doInBackground, passing itself as
 * the callback with request code 1, and relays responses to the caller's callback. Errors are
 * relayed for any code, but successes only for LOCAL_NOTIFY_UPDATED, and timeouts return 0 without
 * being relayed. clearCallbackListener detaches the caller so later responses are dropped.
 */
package com.syvinor.tamilapp.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.tamilapp.volley.VolleyRequestHelper;

public class VolleyGetTask extends AsyncTask<Void, Void, Void> implements VolleyRequestHelper.VolleyCallback {

    /**
     * Request code passed to the helper and matched again in OnSuccessResponse.
     */
    private final int LOCAL_NOTIFY_UPDATED = 1;
    private String Url;
    private VolleyRequestHelper.VolleyCallback mVolleyCallback;

    public VolleyGetTask() {

    }

    @Override
    public void OnErrorResponse(int requestInferedValue) {

        if (mVolleyCallback != null)
            mVolleyCallback.OnErrorResponse(requestInferedValue);
    }

    @Override
    public int OnTimeOutResponse() {
        return 0;
    }

    @Override
    public void OnSuccessResponse(String response, int requestInferedValue) {
        if (mVolleyCallback != null) {
            // Successes carrying any other request code are dropped.
            switch (requestInferedValue) {
                case LOCAL_NOTIFY_UPDATED:
                    mVolleyCallback.OnSuccessResponse(response, requestInferedValue);
                    break;
            }
        }
    }

    /**
     * Must be called before execute, since doInBackground reads Url.
     */
    public void SetCallbackUrl(String url,
                               VolleyRequestHelper.VolleyCallback volleyCallback) {
        this.Url = url;
        this.mVolleyCallback = volleyCallback;
    }

    /**
     * After this, every relay above finds a null callback and does nothing.
     */
    public void clearCallbackListener() {
        if (mVolleyCallback != null)
            mVolleyCallback = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... param) {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        VolleyRequestHelper
                .getInstance().VolleyGetMethod(
                Url, this, LOCAL_NOTIFY_UPDATED);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
