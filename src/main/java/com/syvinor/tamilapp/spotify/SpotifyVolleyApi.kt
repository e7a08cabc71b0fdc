/*
 * Sends Spotify Web API calls through the app's shared Volley queue. It offers a GET whose
 * Authorization header is optional, and a follow or unfollow call that uses PUT or DELETE. Results
 * go to a SpotifyApiListener. Each request uses a 3000 ms timeout with Volley's default retry
 * settings. When there is no internet connection, both calls return early and no callback is made.
 */
package com.syvinor.tamilapp.spotify

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.utility.NetworkUtils
import logging.Logger
import java.util.HashMap

class SpotifyVolleyApi : VolleyError() {
    /**
     * Set by each call and cleared by removeListener. The response lambdas call the listener
     * passed to that call, not this field.
     */
    private var spotifyAPIListener: SpotifyApiListener? = null

    /**
     * On success, id is the caller's id echoed back. On error, the Int is a code chosen by the
     * calling method.
     */
    interface SpotifyApiListener {
        fun OnSuccessResponse(response: String?, id: String?)
        fun OnErrorResponse(error: Int, errorMessage: String?)
    }

    fun getSpotifyAPIData(
        spotifyAPIListener: SpotifyApiListener?,
        url: String?,
        accessToken: String?,
        id: String?
    ) {
        if (!NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance()))
            return

        this.spotifyAPIListener = spotifyAPIListener

        // Create string request and set headers for authenticated requests
        val mStringRequest: StringRequest =
            OptionalAuthStringRequest(
                url,
                accessToken,
                Response.Listener<String> { response ->
                    // Handle success
                    spotifyAPIListener?.OnSuccessResponse(response, id)
                    Logger.log(
                        TAG,
                        "Url mStringRequest response $response"
                    )
                }, Response.ErrorListener { error ->
                    // Handle error
                    var errorCode = 100
                    // Errors other than timeouts report code 100 and the requested URL. A
                    // TimeoutError reports code 101.
                    var errorMessage = "ServerError::$url"
                    if (error is TimeoutError) {
                        errorCode = 101
                        errorMessage = "TimeoutError"
                    }
                    spotifyAPIListener?.OnErrorResponse(errorCode, errorMessage)
                    Logger.log(TAG, "Url mStringRequest onErrorResponse $error")
                })

        // Set retry policy
        val socketTimeout = 3000
        val policy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        mStringRequest.setRetryPolicy(policy)

        // Add request to queue
        AppController.getInstance().addToRequestQueue(mStringRequest)
    }


    private class OptionalAuthStringRequest(
        url: String?,
        private val accessToken: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.GET, url, listener, errorListener) {
        /**
         * With a token, a Bearer Authorization header is sent. Without one, only a JSON
         * Content-Type header is sent.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers: MutableMap<String, String> = HashMap()
            if (accessToken != null) {
                headers["Authorization"] = "Bearer $accessToken"
            } else {
                headers["Content-Type"] = "application/json"
            }
            return headers
        }

        override fun getParams(): MutableMap<String, String> {
            return HashMap()
        }
    }

    /**
     * unfollow picks DELETE, otherwise PUT. On success the listener gets "true" or "false" (the
     * unfollow flag) plus playlistId, not the response body.
     */
    fun followPlaylist(
        spotifyAPIListener: SpotifyApiListener?,
        url: String?,
        accessToken: String?,
        playlistId: String?,
        unfollow: Boolean,
    ) {
        if (!NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance()))
            return

        this.spotifyAPIListener = spotifyAPIListener

        // Create string request and set headers for authenticated requests
        var mStringRequest: StringRequest =
            AuthorizedStringRequest(
                url, accessToken, if (unfollow)
                    Request.Method.DELETE
                else Request.Method.PUT, Response.Listener<String> { response ->
                    // Handle success
                    spotifyAPIListener?.OnSuccessResponse(
                        unfollow.toString(),
                        playlistId
                    )
                    Logger.log(
                        TAG,
                        "Url mStringRequest response $response"
                    )
                }, Response.ErrorListener { error ->
                    // Handle error; no network response on timeouts or lost connections
                    spotifyAPIListener?.OnErrorResponse(
                        error.networkResponse?.statusCode ?: 100,
                        error.message
                    )
                    Logger.log(TAG, "Url mStringRequest onErrorResponse $error")
                })

        // Set retry policy
        val socketTimeout = 3000
        val policy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        mStringRequest?.apply {
            setRetryPolicy(policy)
            // Add request to queue
            AppController.getInstance().addToRequestQueue(this@apply)
        }

    }


    private class AuthorizedStringRequest(
        url: String?, private val accessToken: String?,
        method: Int,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) :
        StringRequest(
            method,
            url,
            listener,
            errorListener
        ) {
        /**
         * The Authorization header is always added, whatever the token value.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers: MutableMap<String, String> = HashMap()
            headers["Authorization"] = "Bearer $accessToken"
            return headers
        }

        override fun getParams(): MutableMap<String, String> {
            return HashMap()
        }
    }

    /**
     * Clears only the stored field.
     */
    fun removeListener() {
        this.spotifyAPIListener = null
    }

    companion object {
        val TAG: String = "SpotifyVolleyAPIRequest"

        var mInstance: SpotifyVolleyApi? = null

        /**
         * Creates the shared instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): SpotifyVolleyApi? {

            if (mInstance == null) {
                mInstance =
                    SpotifyVolleyApi()
            }
            return mInstance
        }
    }
}
