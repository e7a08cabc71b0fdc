/*
 * Builds and posts system notifications from three sources: a push payload Bundle, a
 * subscription-expiry notice, and a locally scheduled video alert. Each public method builds an
 * Intent, mostly to SplashActivity with video or dialog extras. It then hands the Intent to
 * setNotificationManager, which wraps it in a PendingIntent, makes sure the channel exists on API
 * 26 and above, and posts the notification. The NotificationManager is fetched once from the
 * wrapped context and cached.
 */
package com.syvinor.tamilapp.utility;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.SplashActivity;

import appstate.AppState;
import logging.Logger;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier extends ContextWrapper {
    /**
     * Of the three category values, only SUBSCRIPTION_EXPIRED_CATEGORY changes behavior, by fixing
     * the notification id. The other two only label the call.
     */
    private final int PINPOINT_NEW_VIDEO_CATEGORY = 0;
    private final int SUBSCRIPTION_EXPIRED_CATEGORY = 1;
    private final int LOCAL_VIDEO_CATEGORY = 2;
    private static final String VIDEOS_NOTIFY_CHANNEL_ID = "notify.id";
    private static final String LOCAL_VIDEO_CHANNEL_NAME = "Notification";
    private NotificationManager notificationManager;

    public PushNotifier(Context base) {
        super(base);
    }

    /**
     * Lazily looked up through the base context passed to the constructor, then reused for channel
     * creation and posting.
     */
    private NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void setNotificationManager(Context cntx, Intent intent, long projectTime, String msgBody, String msgTitle, int category) {

        // Subscription notices reuse a fixed id so a newer one replaces the previous one
        int notifyId = category == SUBSCRIPTION_EXPIRED_CATEGORY ? SUBSCRIPTION_EXPIRED_CATEGORY : getRandom();
        // A null or empty title falls back to the txt_syvinor_free string.
        msgTitle = GeneralUtils.isNullOrEmpty(msgTitle) ? getString(R.string.txt_syvinor_free) : msgTitle;
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23. A random request code keeps separate
        // notifications from matching the same PendingIntent, which would let FLAG_UPDATE_CURRENT
        // replace one notification's extras with another's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(cntx, getRandom(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(cntx, getRandom(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // reset its user-changed settings, so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel localVideoNotifyChannel = new NotificationChannel(
                    VIDEOS_NOTIFY_CHANNEL_ID,
                    LOCAL_VIDEO_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            localVideoNotifyChannel.enableLights(true);
            localVideoNotifyChannel.setLightColor(4);
            // Pattern in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
            localVideoNotifyChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            localVideoNotifyChannel.enableVibration(true);
            getManager().createNotificationChannel(localVideoNotifyChannel);
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(cntx, VIDEOS_NOTIFY_CHANNEL_ID);
        // The second setDefaults call replaces the DEFAULT_ALL flags set earlier. On API 26 and
        // above, the channel's importance and settings apply in place of the priority, sound and
        // defaults set here.
        notifyBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(projectTime)
                .setTicker(getString(R.string.txt_syvinor_free))
                .setContentTitle(msgTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody))
                .setContentText(msgBody)
                .setDefaults(5)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentInfo(getString(R.string.txt_syvinor_free));
        notifyBuilder.setSmallIcon(R.mipmap.ic_notify_white)
                .setColor(ContextCompat.getColor(cntx, R.color.notify_icon_bg_color));
        notifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Subscription notices always use id 1. Every other notice gets a random id from 1000 to
        // 9998, so the two never clash.
        getManager().notify(notifyId, notifyBuilder.build());
    }

    /**
     * Bundle.getLong returns 0 when "google.sent_time" is absent, and that 0 becomes the
     * notification's timestamp.
     */
    public void generatePinPointNotification(Context cntx, Bundle data) {
        String msgBody;
        msgBody = data.getString("pinpoint.notification.body");
        String msgTitle = data.getString("pinpoint.notification.title");
        String pinPointURL = data.getString("pinpoint.url");
        String imageUrl = data.getString("pinpoint.notification.imageUrl");
        long projectTime = data.getLong("google.sent_time");
        String deepLinkString = null;
        Intent intent = null;

        if (data.containsKey("pinpoint.deeplink")) {
            deepLinkString = Uri.decode(data.getString("pinpoint.deeplink"));
        }
        Logger.log("Notify Util ", "generatePinPointNotification msgBody |  msgTittle " + msgTitle + ", " + msgBody + ", " + deepLinkString + ", " + data.toString());
        // A deep link takes precedence over the pinpoint URL, then the image URL. With none of
        // them, the tap simply opens SplashActivity.
        if (GeneralUtils.isNullOrEmpty(deepLinkString)) {
            if (GeneralUtils.isNullOrEmpty(pinPointURL) && GeneralUtils.isNullOrEmpty(imageUrl)) {
                intent = new Intent(cntx, SplashActivity.class);
            } else if (!GeneralUtils.isNullOrEmpty(pinPointURL)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinPointURL));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));
            }
        } else {
            try {
                Logger.log("Notify Util ", "generatePinPointNotification msgBody |  msgTittle pinpoint.deeplink " + msgTitle + ", " + msgBody + ", " + deepLinkString + ", " + data.toString());

                String videoid = "";
                String languageKey = "";

                // A deep link without this prefix still opens SplashActivity with an empty video
                // id and language. With the prefix, the remainder is parsed as JSON and only the
                // first "newvideodetails" element is read.
                if (deepLinkString.contains("newvideonotify://videoapp.example/")) {
                    deepLinkString = deepLinkString.replace("newvideonotify://videoapp.example/", "");
                    JSONObject deeplinkObj = new JSONObject(deepLinkString);
                    JSONArray newVideoDetails = deeplinkObj.optJSONArray("newvideodetails");
                    JSONObject firstDetail = newVideoDetails != null ? newVideoDetails.optJSONObject(0) : null;
                    if (firstDetail != null) {
                        videoid = firstDetail.optString("VideoId");
                        languageKey = firstDetail.optString("VideoLanguage");
                    }
                }
                intent = new Intent(cntx, SplashActivity.class);

                intent.putExtra("local_notify_video_id", videoid);
                intent.putExtra("local_notify_video_type", "1");
                intent.putExtra("Local_notify_lang_key", languageKey);

            } catch (JSONException e) {
                e.printStackTrace();
                intent = new Intent(cntx, SplashActivity.class);
            }
        }

        setNotificationManager(cntx, intent, projectTime, msgBody, msgTitle, PINPOINT_NEW_VIDEO_CATEGORY);

    }

    /**
     * Passes an empty title, so the fallback title string is used.
     */
    public void generateSubsNotification(Context cntx, String msgBody, long projectTime) {
        Logger.log("Notify Util ", "generateSubsNotification " + AppState.isSessionStarted + ", " + AppState.IsAppInForeground);
        Intent subsIntent = new Intent(cntx, SplashActivity.class);
        subsIntent.putExtra("showExpiredDialogMsg", true);
        setNotificationManager(cntx, subsIntent, projectTime, msgBody, "", SUBSCRIPTION_EXPIRED_CATEGORY);
    }

    /**
     * Unlike the push path, this sets notify_from_local to true and forwards the caller's
     * videoType rather than the fixed "1".
     */
    public void setLocalVideoNotifyManager(
            Context cntx,
            String videoId,
            long projectTime,
            String msgBody,
            String msgTitle,
            String videoType,
            String languageKey) {
        Intent videoIntent = new Intent(cntx, SplashActivity.class);
        videoIntent.putExtra("local_notify_video_id", videoId);
        videoIntent.putExtra("local_notify_video_type", videoType);
        videoIntent.putExtra("Local_notify_lang_key", languageKey);
        videoIntent.putExtra("notify_from_local", true);
        setNotificationManager(cntx, videoIntent, projectTime, msgBody, msgTitle, LOCAL_VIDEO_CATEGORY);
    }

    private int getRandom() {
        Random r = new Random();
        // nextInt(8999) yields 0 to 8998, so the result ranges from 1000 to 9998.
        return r.nextInt(8999) + 1000;
    }


}
