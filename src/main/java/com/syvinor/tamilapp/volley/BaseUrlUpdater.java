/*
 * Fetches remote configuration once for each instance and turns it into the base URLs the app
 * uses. The constructor schedules getServerUrl through ThreadHelper, and that method sends a
 * request carrying the stored app, video and learning version numbers. The Volley helper then
 * calls OnSuccessResponse with the matching request code. ConfigAPIJSON parses the reply into the
 * shared AppConfig. SetEncryptedUrlFromJsonResponse then decrypts the URL fields, copies them into
 * VideoLibrary and notifies the listener. Any exception along the way is only printed, and the
 * listener is then not called.
 */
package com.syvinor.tamilapp.volley;

import android.content.Context;

import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.ThreadHelper;

import crypto.EncryptDecrypt;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Volley callback, so replies arrive on this object and are routed by request
 * code.
 */
public class BaseUrlUpdater implements VolleyRequestHelper.VolleyCallback {

    private static final String Log_Tag = "UpdateBaseUrl";
    /**
     * This request code is sent with the request and checked in OnSuccessResponse. Replies
     * carrying any other code are ignored.
     */
    private final int CHECK_PLIST_UPDATED = 0x01;
    /**
     * These two keys are read from the reply's information object.
     */
    private final String mYT_thumb_url = "yt_thumb_url";
    private final String mLearningUrl = "learning_url";

    private BaseUrlUpdater.BaseUrlListener callbackListener;
    /**
     * Keys of the reply. mThumbnail maps to the BaseUrl key, and its value is later passed to
     * decrypt.
     */
    private static final String mSecretData = "data";
    private static final String mStatusCode = "status_code";
    private static final String mVersion = "version";
    private static final String mThumbnail = "BaseUrl";
    private static final String mInformation = "information";

    /**
     * Building the object is what starts the fetch, and context is not used. If listener is null,
     * calling it throws inside the try block, and the exception is only printed.
     */
    public BaseUrlUpdater(Context context, BaseUrlListener listener) {
        callbackListener = listener;
        Logger.log(Log_Tag, "configPlistAPI net on ");
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                getServerUrl("https://videoapp.example/kidsong/languageytapirequest.php?");
            }
        }, CHECK_PLIST_UPDATED);
    }

    /**
     * Expects a JSON object with status_code 200, a data string and an information object, and any
     * other status only logs. A missing information object leaves mInfo null, so the next line
     * throws. A version string that Float.parseFloat cannot read also throws. Both exceptions
     * reach the catch in OnSuccessResponse. Example: a version of "2.5" is stored as 2.5f under
     * version_new, where getServerUrl reads it for the next request.
     */
    private void ConfigAPIJSON(String plist) throws JSONException {
        JSONObject object = new JSONObject(plist);
        int code = object.optInt(mStatusCode);
        if (code == 200) {
            AppConfig.getInstance().setData(object.optString(mSecretData));
            JSONObject mInfo = object.optJSONObject(mInformation);
            AppConfig.getInstance().setVersion(mInfo.optString(mVersion));
            AppConfig.getInstance().setThumbnail(mInfo.optString(mThumbnail));
            AppConfig.getInstance().setYt_thumb_url(mInfo.optString(mYT_thumb_url));
            AppConfig.getInstance().setLearning_url(mInfo.optString(mLearningUrl));
            PreferenceData.getInstance().setVersionData("version_new", Float.parseFloat(mInfo.optString(mVersion)));
            // Runs only after data and the encrypted fields are stored, because the key is built
            // from data.
            SetEncryptedUrlFromJsonResponse();
        } else {
            Logger.log(Log_Tag, "ParsePlistData ConfigAPIJSON not 200");
        }
    }

    private void SetEncryptedUrlFromJsonResponse() {
        try {
            EncryptDecrypt encryptDecrypt = new EncryptDecrypt();
            // The key is the data string joined to a fixed suffix, so decryption depends on
            // ConfigAPIJSON having stored data first.
            encryptDecrypt.SetSecretKey(AppConfig.getInstance().getData() + "<SECRET_KEY_SUFFIX>");
            // The fields are decrypted one by one. If any decryption throws, the catch below skips
            // every later step, so VideoLibrary receives no URLs from this run and the listener is
            // not called.
            String mBaseUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getThumbnail()));
            String mBaseEdgeUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getVideo_edge_quality()));
            String mBaseTabUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getVideo_tab()));
            String mBasePhoneUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getVideo_phone()));
            String mBaseLowQualityUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getVideo_low_quality()));
            String mBaseTabProUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getVideo_tab_pro()));
            String mGameUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getGame_url()));
            String mActivityCBUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getActivityCBUrl()));
            String mLearnUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getLearningUrl()));
            String mLearnZipInfoUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getLearningZipInfoUrl()));
            String mHlsUrl = new String(encryptDecrypt.decrypt(AppConfig.getInstance().getHls_url()));

            // This joined string is used only for the log line below.
            String thumbPlist = mBaseUrl + "\n" + mBaseEdgeUrl + "\n" + mBaseLowQualityUrl + "\n " + mBasePhoneUrl + "\n" + mBaseTabUrl + "\n" + mBaseTabProUrl + "\n" + mGameUrl + "\n" + mActivityCBUrl + "\n" + mLearnUrl + "\n" + mLearnZipInfoUrl;
            Logger.log(Log_Tag, "Remote thumb urls server " + thumbPlist);

            VideoLibrary.getInstance().setmBaseThumbnailUrl(mBaseUrl);
            VideoLibrary.getInstance().setmBaseTabVideoUrl(mBaseTabUrl);
            VideoLibrary.getInstance().setmBaseMobileVideoUrl(mBasePhoneUrl);
            VideoLibrary.getInstance().setmBaseEdgeQualityUrl(mBaseEdgeUrl);
            VideoLibrary.getInstance().setmBaseLowQualityUrl(mBaseLowQualityUrl);
            VideoLibrary.getInstance().setmBaseQualityProUrl(mBaseTabProUrl);
            VideoLibrary.getInstance().setmBaseGameUrl(mGameUrl);
            VideoLibrary.getInstance().setmBaseActivityCBUrl(mActivityCBUrl);
            VideoLibrary.getInstance().setmBaseLearningUrl(mLearnUrl);
            VideoLibrary.getInstance().setmLearningZipInfoUrl(mLearnZipInfoUrl);
            VideoLibrary.getInstance().setmBaseHlsUrl(mHlsUrl);

            // Called only after every URL above is stored, so the listener can read them from
            // VideoLibrary.
            callbackListener.OnBaseAPIUpdated();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnSuccessResponse(String result, int requestCode) {
        // Replies with other request codes are ignored.
        if (requestCode == CHECK_PLIST_UPDATED) {
            try {
                ConfigAPIJSON(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnErrorResponse(int requestCode) {

    }

    @Override
    public int OnTimeOutResponse() {
        return 0;
    }


    private void getServerUrl(String url) {
        try {
            Logger.log(Log_Tag, "getServerUrl Case III");
            // A stored version of zero or less is replaced by 1.0 before it is sent.
            float appVersion = PreferenceData.getInstance().getVersionData("version_new");
            if (appVersion <= 0) {
                // The default is assigned inside the log argument, so appVersion becomes 1.0 here
                // and the log shows 1.0.
                Logger.log(Log_Tag, "mVersion " + (appVersion = 1.0f));
            }
            float videoVersion = PreferenceData.getInstance().getVersionData("new_video_version");
            if (videoVersion <= 0) {
                videoVersion = 1.0f;
            }

            float learningVersion = PreferenceData.getInstance().getVersionData("learning_new_version");
            if (learningVersion <= 0) {
                learningVersion = 1.0f;
            }
            // All three versions are sent as decimal strings, so 2.5f becomes "2.5". The reply
            // comes back through OnSuccessResponse with CHECK_PLIST_UPDATED.
            VolleyRequestHelper.getInstance().StringRequest(url, String.valueOf(appVersion), String.valueOf(videoVersion), String.valueOf(learningVersion), this, CHECK_PLIST_UPDATED);
        } catch (Exception ie) {
            ie.printStackTrace();
        }

    }

    /**
     * The creator implements this to learn when VideoLibrary holds freshly decrypted URLs.
     */
    public interface BaseUrlListener {
        void OnBaseAPIUpdated();
    }
}
