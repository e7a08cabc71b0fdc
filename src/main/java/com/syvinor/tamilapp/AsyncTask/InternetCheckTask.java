/*
 * Each execute() runs one check. On the background thread it first asks ConnectivityManager for an
 * active network, and only if there is one it makes an HTTP request to a fixed probe address. The
 * result goes to onPostExecute on the main thread, which sets AppBaseActivity.appLastInternetState
 * to ACTIVE or INACTIVE before it calls the listener. When the task is cancelled, onPostExecute
 * does not run, so neither the state nor the listener is touched.
 */
package com.syvinor.tamilapp.AsyncTask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.syvinor.tamilapp.activity.AppBaseActivity;
import com.syvinor.tamilapp.application.AppController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.Logger;

/**
 * Checks in the background whether the connected network really reaches the internet (the app's
 * time server answers), records the result in AppBaseActivity.appLastInternetState and reports it
 * to the listener on the main thread.
 */
public class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "InternetCheckTask";
    private static final String PROBE_URL = "https://timeserver.example/kidsong/date.php?type=2";
    /**
     * Applies to both connecting and reading, so one failed probe can take about twice this long
     * before it returns false.
     */
    private static final int TIME_OUT_MS = 5000;

    private NetworkStateListener mListener;

    public InternetCheckTask(NetworkStateListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With no active network the probe is skipped, so there is no wait for a timeout.
        if (!isNetworkConnected()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(PROBE_URL).openConnection();
            connection.setConnectTimeout(TIME_OUT_MS);
            connection.setReadTimeout(TIME_OUT_MS);
            // Turns off caching so that a stored response cannot make the network look reachable.
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // Any answer from the server counts as reachable: 200 or 404 gives true, 503 gives
            // false. -1 (no valid HTTP response) also gives false.
            return code > 0 && code < 500;
        } catch (IOException e) {
            // Timeouts, unknown hosts and TLS failures are all IOExceptions and end here as
            // "inactive".
            Logger.debug(TAG, "Internet:: probe failed " + e.getMessage());
            return false;
        } finally {
            // Runs whether the probe succeeded or threw, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts here; the HTTP probe then decides.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected void onPostExecute(Boolean isActive) {
        super.onPostExecute(isActive);
        // The state is written before the listener runs, so the listener already sees the new
        // value.
        AppBaseActivity.appLastInternetState = isActive ? AppBaseActivity.INTERNET_STATE_ACTIVE
                : AppBaseActivity.INTERNET_STATE_INACTIVE;
        if (mListener != null) {
            mListener.OnNetworkChanged(isActive);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drops the reference, so a cancelled task neither calls back nor keeps the listener
        // alive.
        mListener = null;
    }

    public interface NetworkStateListener {
        void OnNetworkChanged(boolean isActive);
    }
}
