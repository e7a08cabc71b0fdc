package com.syvinor.tamilapp.learning.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Plays a sequence of PNG frames on an ImageView, one frame per interval. With source 0 the frame
 * paths are files; any other source reads them from the app's assets.
 * A run ends at the last frame: looping starts again at once, otherwise it repeats until the
 * animation count is used up and then reports onFrameAnimEnd. Reverse plays the frames backwards.
 */
public class FrameAnimationController {

    public interface FrameAnimationListener {
        void onFrameAnimChanged(int frameNo);

        void onFrameAnimEnd();

        void onFrameAnimStopped();
    }

    private static class Frame {
        final String path;
        final int interval;

        Frame(String path, int interval) {
            this.path = path;
            this.interval = interval;
        }
    }

    private final ArrayList<Frame> mFrames = new ArrayList<>();
    private ImageView mImageView;
    private int mSource;
    private Handler mHandler;
    private FrameAnimationListener mListener;

    private boolean mLooping;
    private boolean mReverse;
    private boolean mRunning;
    private int mAnimCount = 1;
    private int mRunsDone;
    private int mIndex;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public FrameAnimationController() {
        initializeHandler();
    }

    public void init(ImageView imageView, int source) {
        mImageView = imageView;
        mSource = source;
    }

    public void addFrame(String path, int intervalMs) {
        mFrames.add(new Frame(path, intervalMs));
    }

    public void removeAllFrames() {
        stopHandler();
        mRunning = false;
        mFrames.clear();
        mIndex = 0;
        mRunsDone = 0;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    /** Runs played before onFrameAnimEnd when not looping; values below 1 count as 1. */
    public void setAnimCount(int count) {
        mAnimCount = Math.max(1, count);
    }

    public void setOnAnimationListener(FrameAnimationListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** The handler is made again after destroy, so the controller can resume. */
    public void initializeHandler() {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
    }

    public void drawInitialFrame() {
        if (mFrames.isEmpty()) return;
        drawFrame(frameAt(0));
    }

    public void start() {
        if (mFrames.isEmpty() || mImageView == null) return;
        stopHandler();
        mIndex = 0;
        mRunsDone = 0;
        mRunning = true;
        post(0);
    }

    /** Stops at the current frame; onFrameAnimStopped is told only when a run was going on. */
    public void stop() {
        stopHandler();
        if (mRunning) {
            mRunning = false;
            if (mListener != null) mListener.onFrameAnimStopped();
        }
    }

    /** Goes on from the frame where it was stopped. */
    public void resume() {
        if (mFrames.isEmpty() || mImageView == null || mRunning) return;
        if (mIndex >= mFrames.size()) mIndex = 0;
        mRunning = true;
        post(0);
    }

    /** Back to the first frame and the first run, without a callback. */
    public void reset() {
        stopHandler();
        mRunning = false;
        mIndex = 0;
        mRunsDone = 0;
    }

    public void destroy() {
        stopHandler();
        mRunning = false;
        mHandler = null;
    }

    /** Width and height of the first frame, or null when there is none or it can't be read. */
    public Pair<Integer, Integer> getbitmapBounds() {
        if (mFrames.isEmpty()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(mFrames.get(0).path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new Pair<>(options.outWidth, options.outHeight);
    }

    private void showNextFrame() {
        if (!mRunning || mFrames.isEmpty()) return;
        int frameNo = mReverse ? mFrames.size() - 1 - mIndex : mIndex;
        Frame frame = mFrames.get(frameNo);
        drawFrame(frame);
        if (mListener != null) mListener.onFrameAnimChanged(frameNo);
        if (!mRunning) return;
        mIndex++;
        if (mIndex >= mFrames.size()) {
            mIndex = 0;
            mRunsDone++;
            if (!mLooping && mRunsDone >= mAnimCount) {
                // The last frame stays on screen for its interval before the end is reported.
                // Until then the position stays on the last frame, so a resume ends from there.
                mIndex = mFrames.size() - 1;
                mRunsDone--;
                if (mHandler != null) mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRunning) return;
                        mRunning = false;
                        mIndex = mFrames.size();
                        if (mListener != null) mListener.onFrameAnimEnd();
                    }
                }, frame.interval);
                return;
            }
        }
        post(frame.interval);
    }

    private Frame frameAt(int index) {
        return mFrames.get(mReverse ? mFrames.size() - 1 - index : index);
    }

    private void post(long delay) {
        if (mHandler != null) mHandler.postDelayed(mFrameRunnable, delay);
    }

    private void stopHandler() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    private void drawFrame(Frame frame) {
        if (mImageView == null) return;
        Bitmap bitmap = decode(frame.path, null);
        if (bitmap != null) mImageView.setImageBitmap(bitmap);
    }

    private Bitmap decode(String path, BitmapFactory.Options options) {
        if (mSource == 0) return BitmapFactory.decodeFile(path, options);
        if (mImageView == null) return null;
        try (InputStream in = mImageView.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
