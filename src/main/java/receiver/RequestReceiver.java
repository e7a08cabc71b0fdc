package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvinor.tamilapp.constant.ConstantKey;

/**
 * Receives the app's local "user action" broadcast (ActivityNavigator.setBroadcastDialog, sent
 * when a video finished downloading) and hands its message, the video name, to the screen that
 * registered it.
 */
public class RequestReceiver extends BroadcastReceiver {

    public interface RequestReceiverListener {
        void OnRequestReceiver(String message);
    }

    private RequestReceiverListener mListener;

    public void SetReceiverListener(RequestReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null && intent != null) {
            mListener.OnRequestReceiver(intent.getStringExtra(ConstantKey.BROAD_CAST_MSG_KEY));
        }
    }
}
