/*
 * Wraps the app's HTTP traffic: Volley form POSTs and GETs for configuration, search, watch
 * counts, activity tracking and trial checks, plus a background download of a zip archive that is
 * then extracted. Every Volley method builds a StringRequest, attaches a retry policy and hands it
 * to the AppController queue, and results go back through the VolleyCallback interface tagged with
 * the integer api code the caller passed in. Watch counts move in a loop through PreferenceData:
 * sendWatchCountToServer reads the buffered "LocalStockUpload" JSON, StringMostWatchedPostRequest
 * uploads it, and its success handler deletes that key and resets the session counters. Fetched
 * watch-count rankings are written to a file by saveViewCountResponse, so the success callback
 * carries no payload.
 */
package com.syvinor.tamilapp.volley;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.roomdb.WatchCountDb;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.WatchCountHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appstate.AppState;
import localization.LanguageUtils;
import logging.Logger;

public class VolleyRequestHelper extends VolleyError {

    private static final int CONFIG_API = 1;
    /**
     * Public query fragments in name=value form, meant to be placed in a caller-built URL query
     * string rather than in a form body.
     */
    public static final String LOCAL_NOTIFY_API_REQ_ID = "reqId=5";
    /**
     * Api code that ZipDownloadTask and PlistZibRequest pass to the callback, so a caller sharing
     * one callback can tell the zip result apart from its own request codes.
     */
    private static final int PLIST_API = 2;
    public static final String YOUTUBE_API_REQ_ID = "reqId=6";
    public static final String YOUTUBE_TRENDING_REQ_ID = "reqId=7";
    private static final String log_tag = "StringRequestWithAuth";
    private static VolleyRequestHelper mInstance;
    /**
     * reqId values that the POST methods put in the form body under the "reqId" key; other methods
     * use string literals for the same key.
     */
    private final String CONFIG_API_REQ_ID = "14";
    private final String SEARCH_API_REQ_ID = "2";
    private final String WATCH_COUNT_SEND_API_REQ_ID = "15";
    private final String WATCH_COUNT_GET_API_REQ_ID = "11";

    private final String DOWNLOAD_LIST_DEVICE_GET_API_REQ_ID = "8";
    private final String DOWNLOAD_LIST_DEVICE_POST_API_REQ_ID = "9";
    /**
     * Shared callback slot that only setClearInstance touches; the request methods take a
     * parameter with the same name, which shadows this field.
     */
    private VolleyCallback mVolleyCallback;


    /**
     * Lazily creates the single helper on first call and returns that same object on every later
     * call.
     */
    public static VolleyRequestHelper getInstance() {
        if (mInstance == null)
            mInstance = new VolleyRequestHelper();
        return mInstance;
    }

    /**
     * Persists a ranking response only when it reports success; any parse problem is caught and
     * printed, so the caller never sees an exception and nothing is stored.
     */
    private void saveViewCountResponse(String response) {
        try {
            if (!GeneralUtils.isNullOrEmpty(response)) {
                JSONObject mJsonObject = new JSONObject(response);
                // getInt throws JSONException when "status_code" is absent or not numeric, which
                // jumps straight to the catch and leaves the stored file and timestamp unchanged.
                int StatusCodeVal = mJsonObject.getInt("status_code");
                // All three conditions must hold. For example,
                // {"status_code":500,"videoWatchDetails":{}} fails the first test, so neither the
                // timestamp nor the file is written.
                if (StatusCodeVal == 200 && mJsonObject.length() > 0 && !GeneralUtils.isNullOrEmpty(mJsonObject.optJSONObject("videoWatchDetails").toString())) {
                    //Store the mills sec
                    PreferenceData.getInstance().setTimeStamp("***popularapitimestamkey*&&&*", System.currentTimeMillis());
                    // Writes the whole raw response text, not just the videoWatchDetails object,
                    // to the file named by mGlobalRankList.
                    FileManager.getInstance().writePlistFile(AppController.getInstance().getApplicationContext(), response, FileManager.getInstance().mGlobalRankList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous download and extract of a zip into the app's plist directory. The
     * call returns at once, and the outcome arrives later through volleyCallback with the
     * PLIST_API code.
     */
    public void PlistZibRequest(String mZipInfoUrl, VolleyCallback volleyCallback, String fileName) {
        try {
            // Target directory is the app root path joined to the plist folder name with the
            // platform separator, e.g. root + "/" + mPlistFileDir.
            String mDirPath = FileManager.getInstance().getAppRootPath(AppController.getInstance().getApplicationContext()) + File.separator + FileManager.getInstance().mPlistFileDir;
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON mZipInfoUrl " + mDirPath);
            new ZipDownloadTask(mZipInfoUrl, mDirPath, fileName, volleyCallback).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(log_tag, "ParsePlistData PlistZibRequest error ");
            // Reached only if building the path or starting the task throws synchronously; later
            // download failures are reported from onPostExecute instead.
            volleyCallback.OnErrorResponse(PLIST_API);
        }
    }


    /**
     * Fetches watch-count rankings as a form POST, stores them through saveViewCountResponse, then
     * notifies the caller, who must read the results back from the stored file.
     */
    public void StringMostWatchedGetRequest(String Url, final VolleyCallback mVolleyCallback, final int api) {
        try {
            Logger.log(log_tag, "StringMostWatchedGetRequest Url " + Url);
            // Version name is looked up once, when the request is queued. If the package lookup
            // throws, the catch only prints it: nothing is queued and no callback fires.
            String InstalledAppCurVersionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;
            Request<String> mStringRequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Saving runs before the callback. The callback reports success with
                            // an empty string even when saveViewCountResponse skipped the write
                            // because status_code was not 200.
                            saveViewCountResponse(response);
                            if (mVolleyCallback != null) {
                                mVolleyCallback.OnSuccessResponse("", api);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(api);
                    }
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Declares the form encoding that Volley uses for the map returned by
                    // getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reqId", WATCH_COUNT_GET_API_REQ_ID);
                    params.put("appversion", "" + InstalledAppCurVersionName);
                    // The language is sent only in single-language mode; multi-language builds
                    // leave the key out entirely.
                    if (!LanguageUtils.IS_MULTIPLE_LANGUAGE)
                        params.put("appLanguage", LanguageUtils.getLanguage());
                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            // With DefaultRetryPolicy the first attempt waits 3000 ms; the single retry grows the
            // timeout by 3000 × 1.0, so it waits 6000 ms before the error listener runs.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads buffered watch details and, on a confirmed success, clears the local buffer and
     * resets the session counters. There is no callback, so callers learn the outcome only through
     * PreferenceData.
     */
    public void StringMostWatchedPostRequest(String Url, final JSONArray jsonArray) {
        try {
            // A null jsonArray throws here, inside the try, so nothing is queued and the buffer
            // stays in preferences for a later attempt.
            Logger.log(log_tag, "StringMostWatchedPostRequest Url " + Url + ", jsonArray " + jsonArray.toString());
            String InstalledAppCurVersionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;
            Request<String> mStringRequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(log_tag, "sendDataToMostViewedCountServer LocalStockUpload removed " + response);
                            if (!GeneralUtils.isNullOrEmpty(response)) {
                                try {
                                    // Non-JSON bodies such as an HTML error page are ignored,
                                    // which leaves the stored data in place.
                                    if (GeneralUtils.isJSONValid(response)) {
                                        JSONObject mJsonObject = new JSONObject(response);
                                        int statusCode = mJsonObject.optInt("status_code");
                                        if (statusCode == 200) {
                                            // After the reset, app_session_count restarts at 1 if
                                            // no player has run in this session yet and at 0
                                            // otherwise, so the current session still counts in
                                            // the next upload.
                                            if (!AppState.mCurrentSessionPlayerCalled) {
                                                PreferenceData.getInstance().setData("app_session_count", 1);
                                            } else {
                                                PreferenceData.getInstance().setData("app_session_count", 0);
                                            }
                                            PreferenceData.getInstance().setData("video_session_count", 0);
                                            // The buffer is removed only after status 200. Any
                                            // failure or other status keeps "LocalStockUpload" so
                                            // that sendWatchCountToServer can send it again.
                                            if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload"))
                                                PreferenceData.getInstance().removeKey("LocalStockUpload");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only printed; the buffered data and counters are left
                    // untouched.
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reqId", WATCH_COUNT_SEND_API_REQ_ID);
                    params.put("appversion", "" + InstalledAppCurVersionName);
                    // The array is sent as JSON text inside a single form field.
                    params.put("videoWatchDetail", jsonArray.toString());
                    params.put("type", "2");
                    params.put("deviceId", PreferenceData.getInstance().getStringData("androidId"));
                    // Both counters are read from preferences when the body is built, so changes
                    // made after queueing but before sending are included.
                    int videosessioncount = PreferenceData.getInstance().getData("video_session_count");
                    int appsessioncount = PreferenceData.getInstance().getData("app_session_count");
                    // When no player has run this session, one is subtracted from the app count.
                    // For example, a stored 3 is sent as 2.
                    if (!AppState.mCurrentSessionPlayerCalled) {
                        appsessioncount = appsessioncount - 1;
                    }
                    params.put("appSessionCountForAnalytics", String.valueOf(appsessioncount));
                    params.put("videoSessionCountForAnalytics", String.valueOf(videosessioncount));
                    if (!LanguageUtils.IS_MULTIPLE_LANGUAGE)
                        params.put("appLanguage", LanguageUtils.getLanguage());
                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the app's configuration versions and passes the raw response text unchanged to the
     * callback under the given api code.
     */
    public void StringRequest(String Url, final String version, final String mVideo_Version, final String mLearning_New_Version, final VolleyCallback mVolleyCallback, final int api) {
        try {
            Logger.log(log_tag, version + ", mVideo_Version " + mVideo_Version + ", " + Url);
            String InstalledAppCurVersionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;
            Request<String> mStringRequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (mVolleyCallback != null) {
                                    // Exceptions thrown by the callback are caught here, so they
                                    // do not escape into Volley's delivery of the response.
                                    mVolleyCallback.OnSuccessResponse(response, api);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(log_tag, "Url mStringRequest onErrorResponse " + error.toString());
                    error.printStackTrace();
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(api);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reqId", CONFIG_API_REQ_ID);
                    params.put("type", "2");
                    // The three version strings are sent exactly as passed; unlike deviceId, they
                    // are not prefixed with "".
                    params.put("version", version);
                    params.put("learningversion", mLearning_New_Version);
                    params.put("newvideoversion", mVideo_Version);
                    params.put("appversion", InstalledAppCurVersionName);
                    params.put("productId", "YOUR_PRODUCT_ID");
                    // Concatenating with "" turns a missing stored id (null) into the text "null",
                    // not a null map value.
                    params.put("deviceId", "" + PreferenceData.getInstance().getStringData("androidId"));
                    if (!LanguageUtils.IS_MULTIPLE_LANGUAGE)
                        params.put("appLanguage", LanguageUtils.getLanguage());
                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Handles synchronous setup failures, such as the version lookup, by reporting an
            // error under the same api code.
            mVolleyCallback.OnErrorResponse(api);
        }
    }

    /**
     * Sends a search query and returns the raw response. It uses a shorter timeout than the other
     * requests, so searches fail fast.
     */
    public void StringSearchRequest(String Url, final JSONArray jsonArray, final VolleyCallback mVolleyCallback, final int api) {
        try {
            Logger.log(log_tag, "StringSearchRequest Url " + Url);
            Request<String> mStringRequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The callback is invoked directly; anything it throws is caught
                                // and printed below.
                                mVolleyCallback.OnSuccessResponse(response, api);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(api);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("reqId", SEARCH_API_REQ_ID);
                    params.put("type", "2");
                    // The whole array is serialized to JSON text as the search string.
                    params.put("searchString", jsonArray.toString());

                    if (!LanguageUtils.IS_MULTIPLE_LANGUAGE)
                        params.put("appLanguage", LanguageUtils.getLanguage());
                    Logger.log(log_tag, "params " + params);
                    return params;
                }
            };

            // Starts with 1000 ms; the one retry waits 2000 ms (1000 + 1000 × 1.0).
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            mVolleyCallback.OnErrorResponse(api);
        }
    }

    /**
     * Fire-and-forget upload of activity details. The response and any error are only logged, and
     * the caller is never notified.
     */
    public void StringTrackActivityRequest(String Url, final JSONArray activityDetails) {
        try {
            Logger.log(log_tag, "learningPack Url " + Url + ", jsonArray " + activityDetails);
            Request<String> mStringRequest = new StringRequest(Request.Method.POST, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(log_tag, "learningPack Url response " + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reqId", "17");
                    // Unlike the other form requests, the language is sent here whatever the
                    // multi-language flag says.
                    params.put("appLanguage", LanguageUtils.getLanguage());
                    params.put("activityDetail", activityDetails.toString());
                    params.put("type", "2");
                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a trial-period check for the given device id. The response text is handed to
     * volleyCallback tagged with errorCode as its api code.
     */
    public void StringTrialPeriodPOSTRequest(String Url, final String androidDeviceId, String productID,
                                             final VolleyCallback volleyCallback, int errorCode) {
        try {
            Logger.log(log_tag, "Url " + Url);
            Request<String> getRequest = new StringRequest(Request.Method.POST, Url,
                    resp -> {
                        try {
                            volleyCallback.OnSuccessResponse(resp, errorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }, er -> {
                if (volleyCallback != null) {
                    // Network errors are reported with the literal code 201911 rather than
                    // errorCode, so the callback must check for that value.
                    volleyCallback.OnErrorResponse(201911);
                }
            }) {
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap();
                    params.put("reqId", "13");
                    params.put("type", "2");
                    // The caller-supplied device id is sent here, not the "androidId" preference
                    // read by the other methods.
                    params.put("deviceId", androidDeviceId);
                    params.put("productId", "YOUR_PRODUCT_ID");
                    // Language is sent as the fixed literal "tamil", not taken from LanguageUtils.
                    params.put("appLanguage", "tamil");
                    Log.v(log_tag, "params " + params);
                    return params;
                }
            };
            // 5000 ms first attempt and one retry at 10000 ms, the longest timeout in this class.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
            AppController.getInstance().addToRequestQueue(getRequest);
        } catch (Exception e) {
            e.printStackTrace();
            volleyCallback.OnErrorResponse(errorCode);
        }

    }

    /**
     * Plain GET of the given URL with no extra headers or body; the response text goes to the
     * callback under api.
     */
    public void VolleyGetMethod(String Url, final VolleyCallback mVolleyCallback, final int api) {
        try {
            Logger.log(log_tag, "VolleyGetMethod Url " + Url);
            Request<String> mStringRequest = new StringRequest(Request.Method.GET, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                mVolleyCallback.OnSuccessResponse(response, api);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(api);
                    }
                }
            });

            // 3000 ms, then one retry at 6000 ms.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            mVolleyCallback.OnErrorResponse(api);
        }
    }

    /**
     * GET request whose URL gets language and optional limit parameters appended. The URL must
     * already contain a query string, because the additions start with "&".
     */
    public void YoutubeStringRequest(String Url, final VolleyCallback mVolleyCallback, final int api) {
        try {
            // For example, ".../list.php?reqId=6" becomes ".../list.php?reqId=6&appLanguage="
            // followed by the current language, or "&appLanguage=all" in multi-language mode.
            if (!LanguageUtils.IS_MULTIPLE_LANGUAGE)
                Url = Url + "&appLanguage=" + LanguageUtils.getLanguage();
            else
                Url = Url + "&appLanguage=all";

            // Only api code 7 also gets "&limits=25"; other codes leave the server default in
            // place.
            if (api == 7) Url = Url + "&limits=25";

            Logger.log(log_tag, "YoutubeStringRequest Url " + Url + ", api = " + api);
            Request<String> mStringRequest = new StringRequest(Request.Method.GET, Url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                mVolleyCallback.OnSuccessResponse(response, api);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(api);
                    }
                }
            });

            // 2500 ms, then one retry at 5000 ms.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            mVolleyCallback.OnErrorResponse(api);
        }
    }

    /**
     * Sends a PUT to the given URL, authorized with the access token as a Bearer header, and
     * reports success under api code 0. Unlike the other methods, setup is not wrapped in try.
     */
    public void followSpotify(final VolleyCallback mVolleyCallback, final String accessToken, String url) {
        StringRequest mStringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mVolleyCallback.OnSuccessResponse(response, 0);
                Logger.log(log_tag, "Url mStringRequest response " + response);
            }
        }, error -> {
            // The error carries the HTTP status when one was received; for example, a 401 reply
            // calls OnErrorResponse(401), while a timeout or no-connection error with no response
            // gives -1.
            mVolleyCallback.OnErrorResponse(error.networkResponse != null ? error.networkResponse.statusCode : -1);
            Logger.log(log_tag, "Url mStringRequest onErrorResponse " + error.toString());
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Only the Authorization header is set, so Volley's default content type applies
                // to the empty body.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                // An empty map gives an empty PUT body.
                return new HashMap<>();
            }
        };

        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * Turns the buffered watch data in preferences into a JSON array and uploads it. It does
     * nothing when offline or when no buffer exists, and it clears nothing itself: clearing
     * happens in the upload's success handler.
     */
    public void sendWatchCountToServer() {
        try {
            // Returns before touching preferences, so buffered data waits for a later call with
            // connectivity.
            if (!NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance())) {
                return;
            }
            if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                String LocalStockUploadString = PreferenceData.getInstance().getStringData("LocalStockUpload");
                //Processing the Json data
                com.google.gson.Gson mJsonConverter = new com.google.gson.Gson();
                // The "LocalStockUpload" preference holds Gson-serialized WatchCountHolder JSON;
                // malformed text throws here and is swallowed by the catch.
                final WatchCountHolder mWatchCountHolder = mJsonConverter.fromJson(LocalStockUploadString, WatchCountHolder.class);
                final JSONArray mVideoWatchDetails = new JSONArray();
                for (Map.Entry<String, WatchCountDb.WatchCountObject> entry : mWatchCountHolder.dataObjects.entrySet()) {
                    // Looks the entry up by its own key, which gives the same object as
                    // entry.getValue().
                    WatchCountDb.WatchCountObject mWatchObject = mWatchCountHolder.dataObjects.get(entry.getKey());
                    // Only entries with a positive watched duration are sent. For example, of
                    // three buffered videos with durations 120, 0 and 45, two objects are added.
                    if (mWatchObject != null && mWatchObject.getSongWatchedDuration() > 0L) {
                        String mWatchedVedioId = mWatchObject.getVideoId();
                        int mViewCount = mWatchObject.getViewCount();
                        int mOptimizedVedioWatchCount = mWatchObject.getOptimizedVideoWatchCount();
                        long mVedioWatchedDuration = mWatchObject.getSongWatchedDuration();
                        JSONObject mJsonObject = new JSONObject();
                        mJsonObject.put("videoId", mWatchedVedioId);
                        mJsonObject.put("videoWatchCount", mViewCount);
                        mJsonObject.put("OptimizedVideoWatchCount", mOptimizedVedioWatchCount);
                        mJsonObject.put("videoWatchedDuration", mVedioWatchedDuration);
                        mVideoWatchDetails.put(mJsonObject);

                    }
                }
                // If every entry had zero duration, nothing is sent and the buffer stays stored.
                if (mVideoWatchDetails.length() > 0) {
                    String watchCountUploadUrl = "http://api.example/kidsong/languageytapirequest.php?";
                    StringMostWatchedPostRequest(watchCountUploadUrl, mVideoWatchDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the reference held in the shared field; requests already queued keep the callbacks
     * passed to them as arguments.
     */
    public void setClearInstance() {
        if (mVolleyCallback != null) mVolleyCallback = null;
    }


    /**
     * Inner AsyncTask that downloads the zip and extracts it off the main thread. SuppressLint
     * silences the warning about holding the outer instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class ZipDownloadTask extends AsyncTask<Void, Void, Void> {

        private VolleyCallback mVolleyCallback;
        private String Url, mDirPath, mFileName;
        /**
         * Set only in doInBackground and read in onPostExecute, which runs on the main thread
         * after the background work returns.
         */
        private boolean mFailed;

        private ZipDownloadTask(String url, String dirPath, String fileName, VolleyCallback volleyCallback) {
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON  GetConfigZipAsyncTask");
            this.Url = url;
            this.mDirPath = dirPath;
            this.mFileName = fileName;
            this.mVolleyCallback = volleyCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON onPreExecute ");

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground ");
            // Raises the priority of the worker thread that AsyncTask runs this task on.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground111 ");
            try {
                // Spaces are the only characters escaped. For example, "a b.zip" becomes
                // "a%20b.zip".
                URL url = new URL(Url.replace(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");
                connection.setRequestMethod("GET");
                // Waits up to 8 s to connect and 10 s between reads; a timeout throws and marks
                // the task failed.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(10000);
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 0000 ");
                connection.connect();
                // Fixed file name opened without append, so each download replaces the previous
                // jsonInfo.zip in the same directory.
                File zipFile = new File(mDirPath + File.separator + "jsonInfo.zip");
                try (FileOutputStream outputStream = new FileOutputStream(zipFile, false);
                     InputStream inputStream = connection.getInputStream()) {
                    // Copies in chunks of at most 26624 bytes per read until the stream ends.
                    byte[] buffer = new byte[26624];

                    Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 11111");
                    while (true) {
                        int bytesRead = inputStream.read(buffer);
                        // read returns -1 at end of stream, which ends the copy; a zero-length
                        // read would simply loop again.
                        if (bytesRead < 0)
                            break;
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // Try-with-resources closes both streams before this finally block runs, so
                    // the connection is released last.
                    connection.disconnect();
                }
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 2222");
                // The archive is extracted only after the file is complete and closed, into the
                // same directory, using the caller's file name.
                final com.syvinor.tamilapp.games.Utility.ZipExtractor zipExtractor = new com.syvinor.tamilapp.games.Utility.ZipExtractor(mDirPath + File.separator + "jsonInfo.zip");
                zipExtractor.setFileDir(mDirPath + File.separator);
                zipExtractor.setFileName(mFileName);
                zipExtractor.unzipAndEncrypt();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 3333");
                // Any failure in the download or the extraction marks the whole task failed; a
                // partially written zip may remain on disk.
                mFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON onPostExecute 4444");
            // Runs on the main thread. Success carries an empty string, because the results are on
            // disk rather than in memory.
            if (mFailed)
                mVolleyCallback.OnErrorResponse(PLIST_API);
            else
                mVolleyCallback.OnSuccessResponse("", PLIST_API);

        }
    }

    /**
     * Callback contract for every request here. The int argument is the code the caller supplied,
     * or a fixed code such as PLIST_API, 0 or an HTTP status.
     */
    public interface VolleyCallback {
        void OnSuccessResponse(String result, int api);

        void OnErrorResponse(int api);

        /**
         * No method in this class calls this, but implementers must still provide it.
         */
        int OnTimeOutResponse();
    }

}
