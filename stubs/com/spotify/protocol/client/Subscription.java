/*
 * STAND-IN for the Spotify App Remote SDK's Subscription (see SpotifyAppRemote).
 */
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

/** Stand-in: a stream of events; each is delivered on the main thread. */
public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EventCallback<T> mCallback;
    private T mLast;
    private boolean mCanceled;

    public Subscription(T initial) {
        mLast = initial;
    }

    /** The latest event is delivered to a newly set callback. */
    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        mCallback = callback;
        if (mLast != null) {
            deliver(mLast);
        }
        return this;
    }

    public void deliver(T data) {
        mLast = data;
        mHandler.post(() -> {
            if (!mCanceled && mCallback != null) {
                mCallback.onEvent(data);
            }
        });
    }

    public void cancel() {
        mCanceled = true;
        mCallback = null;
    }
}
