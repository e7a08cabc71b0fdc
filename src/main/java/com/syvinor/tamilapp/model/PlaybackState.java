/*
 * Holds the current video playback status in one shared object: flags for streaming and play mode,
 * the local position as an int, the remote position and duration as longs, and a paused-screen
 * flag. getInstance creates the object on first use and clearInstance drops it. The next
 * getInstance then starts again from false and zero values.
 */
package com.syvinor.tamilapp.model;

public class PlaybackState {

    private static PlaybackState mInstance = null;
    /**
     * bool values
     */
    private boolean isStreamingUrl = false, isStreamingProgress = false, isPlayMode = false;
    /**
     * Local playback position, set by either setVideoCurrentPos overload. It is kept separate from
     * the long remote position below.
     */
    private int mVideoCurrentPos;
    private long mRemoteVideoCurrentPos, mPlayingVideoDuration;
    /**
     * Public, so code can write it directly as well as through setIsScreenPause.
     */
    public boolean isScreenPause = false;

    public static PlaybackState getInstance() {
        if (mInstance == null) {
            mInstance = new PlaybackState();
        }
        return mInstance;
    }

    /**
     * TO CLEAR MEMORY
     */
    public void clearInstance() {
        // Only the static reference is cleared. Callers that kept the old object still read and
        // write it, and it no longer matches what getInstance returns.
        mInstance = null;
    }

    public boolean isPlayMode() {
        return isPlayMode;
    }

    public void setIsPlayMode(boolean isPlayMode) {
        this.isPlayMode = isPlayMode;
    }

    public boolean isStreamingUrl() {
        return isStreamingUrl;
    }

    public void setIsStreamingUrl(boolean isStreamingUrl) {
        this.isStreamingUrl = isStreamingUrl;
    }

    public boolean isStreamingProgress() {
        return isStreamingProgress;
    }

    public void setIsStreamingProgress(boolean isStreamingProgress) {
        this.isStreamingProgress = isStreamingProgress;
    }

    /* CASUAL PLAYBACK */
    public int getVideoCurrentPos() {
        return mVideoCurrentPos;
    }

    public void setVideoCurrentPos(int vcurrentpos) {
        mVideoCurrentPos = vcurrentpos;
    }

    /* REMOTE PLAYBACK */
    public long getRemoteVideoCurrentPos() {
        return mRemoteVideoCurrentPos;
    }

    public void setRemoteVideoCurrentPos(long vcurrentpos) {
        this.mRemoteVideoCurrentPos = vcurrentpos;
    }

    public  long getPlayingVideoDuration() {
        return mPlayingVideoDuration;
    }

    public void setPlayingVideoDuration(long vduration) {
        this.mPlayingVideoDuration = vduration;
    }

    public boolean isScreenPause() {
        return isScreenPause;
    }

    public void setIsScreenPause(boolean isScreenPause) {
        this.isScreenPause = isScreenPause;
    }

    // The second argument is ignored
    public void setVideoCurrentPos(int mVideoCurrentPos, int mutePackage) {
        this.mVideoCurrentPos = mVideoCurrentPos;
    }
}
