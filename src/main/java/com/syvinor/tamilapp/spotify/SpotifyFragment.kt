/*
 * Shows one Spotify playlist inside a fragment: it gets an access token from a backend endpoint,
 * loads the playlist's tracks page by page into a RecyclerView, and fills a header with artwork,
 * title, counts and a follow button. All network replies come back to OnSuccessResponse or
 * OnErrorResponse, and the requestType string passed with each request decides what happens next.
 * For the main path, the token reply leads to "playlist_track", which requests "user_profile",
 * which requests "user_playlist_follow"; extra pages arrive as "playlist_next_track". The follow
 * button and validateFollowPlaylist start their own chains from the saved refresh token. Playback
 * is handled by a SpotifyAudioController fragment found by tag, and the companion's
 * SPOTIFY_PLAYING_TRACK_URI_POS carries the highlighted row between these pieces.
 */
package com.syvinor.tamilapp.spotify

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CustomTextDesign
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.utility.SpotifyDataHolder
import com.google.gson.Gson
import androidx.recyclerview.widget.DividerItemDecoration as DividerDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ItemClickListener
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import resourceutil.DrawableHelper.ColorResolver as ResourceHelper
import kotlin.jvm.Transient

class SpotifyFragment : BaseFragment(), SpotifyVolleyApi.SpotifyApiListener,
    ItemClickListener<PlaylistTrack> {

    /**
     * Holds the last error code handled in OnErrorResponse (100, 101 or 102) and is reset to 0 by
     * every successful response; getErrorCode exposes it.
     */
    private var SpotifyConnectErrorCode: Int = 0
    private var accessToken: String? = null
    private var mAdapter: PlaylistTrackAdapter? = null
    /**
     * Formatted into the playlist, follow and user-following URLs; onCreate replaces it with the
     * ID from SpotifyDataHolder when one is present.
     */
    private var spotifyID: String? = "5uZqyHm5dvolfecFPtFkNw"
    /**
     * Set to 0 by the minimize button and to 1 by the close button, just before the activity goes
     * back, so other code can tell which one closed the screen.
     */
    var isSpotifyClosed = 0

    private var spotifyPlaylistID: String? = ""
    private var spotifyPlaylist: SpotifyPlaylist? = null
    /**
     * Backing list for the adapter. The first page is added straight away; later pages reach it
     * only once all of them have arrived.
     */
    private val playlistTracks: ArrayList<PlaylistTrack> = ArrayList()

    private var isUserFollowPlaylist = false
    private var spotifyUserID: String? = null

    /**
     * Built once per instance with the current time as the rand parameter, so each fragment
     * instance uses a different token URL; the code or refresh_token parameter is appended per
     * request.
     */
    private val SERVER_REQUEST_URL: String = "https://backend.example/kidsong/SpotifyWebAPI/tamilapicall.php?requestFor=android&rand=" +
                System.currentTimeMillis()

    /**
     * Running count of track items received across pages. Paging continues only while it is below
     * totalTracksCount, which is taken from the first page's total.
     */
    private var currentTracksCount: Long = 0L
    private var totalTracksCount: Long = 0L
    /**
     * Buffers the tracks from later pages so the adapter's list changes only once, after the last
     * page.
     */
    private val tempTracks: ArrayList<PlaylistTrack> = ArrayList()

    /**
     * Last response parsed as a JSON object. It is set for every requestType except
     * "user_playlist_follow" and "follow_success", whose branches do not read it.
     */
    @Transient
    private var jsonObject: JSONObject? = null
    private var refreshToken: String? = null
    private var mAccessCode: String? = null

    companion object {
        const val TAG = "SpotifyFragment"
        /**
         * Shared by every instance: the index of the playing track. refreshItem sets it, the close
         * button resets it to 0, and it is applied to the adapter after the full list loads.
         */
        var SPOTIFY_PLAYING_TRACK_URI_POS = 0

        /**
         * A null or empty access code makes onCreate use the saved refresh token instead.
         */
        fun newInstance(accessCode: String?): SpotifyFragment {
            val fragment = SpotifyFragment()
            val args = Bundle()
            args.putString("accessCode", accessCode)
            fragment.arguments = args
            return fragment
        }
    }

    fun getErrorCode(): Int {
        return SpotifyConnectErrorCode
    }

    fun setErrorCode(errorCode: Int = 0) {
        SpotifyConnectErrorCode = errorCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { mAccessCode = it.getString("accessCode") }

        // The isNullOrEmpty check already covers the equals("") case. If no refresh token is
        // saved, setAccessTokenFromRefreshToken sends nothing, so no data is requested.
        if (mAccessCode.isNullOrEmpty() || mAccessCode.equals("")) {
            refreshToken = PreferenceData.getInstance()
                .getStringData(getString(R.string.saved_refresh_token_key))

            setAccessTokenFromRefreshToken("playlist")
        } else {
            setAccessTokenFromCode("playlist")
        }


        // Setting this after the token request is started still works, because the playlist URL is
        // built only when the token reply reaches OnSuccessResponse.
        spotifyID = SpotifyDataHolder.spotifyData?.ID ?: "5uZqyHm5dvolfecFPtFkNw"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All sizes below come from the DeviceConfig screen size. For example, a width of 1000
        // gives iconWH 150 and widgetSpace 8, a follow button of 150x48 (150*0.326=48.9,
        // truncated), and 14 px text.
        requireView().findViewById<CircledBgLayout>(R.id.albums).drawDefaultBg(
            ContextCompat.getColor(getActivity()!!, R.color.bg_default),
            ContextCompat.getColor(getActivity()!!, R.color.drop_shadow_color),
            ContextCompat.getColor(getActivity()!!, R.color.bg_circles_default)
        )

        LayoutParamsHelper.initParams(
            requireView().findViewById<CircledBgLayout>(R.id.albums),
            0,
            (DeviceConfig.Height * 0.825f).toInt()
        )

        LayoutParamsHelper.initParams(
            requireView().findViewById<LinearLayout>(R.id.title_header_lyt),
            0,
            (DeviceConfig.Width * 0.156f).toInt()
        )

        val iconWH = (DeviceConfig.Width * 0.15f).toInt()
        val widgetSpace = (DeviceConfig.Width * 0.008f).toInt()
        val followTxtW = iconWH
        val followTxtH = (followTxtW * 0.326f).toInt()

        LayoutParamsHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.btn_follow),
            followTxtW,
            followTxtH,
            0,
            widgetSpace
        )
        requireView().findViewById<CustomTextView>(R.id.btn_follow).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DeviceConfig.Width * 0.014f
        )

        // For a width of 1000 this gives a 135x135 artwork with an 8 px margin on every side.
        val ivSize = iconWH * 0.9f
        val artImgWH = ivSize.toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<GlideImageView>(R.id.album_image_view),
            artImgWH,
            artImgWH,
            widgetSpace,
            widgetSpace,
            widgetSpace,
            widgetSpace
        )

        // Width left beside the artwork after its two margins and 1.05 icon sizes. With a width of
        // 1000 and an iconSize of 100, this is 1000-135-16-105 = 744.
        val infoWidth =
            (DeviceConfig.Width - ivSize - widgetSpace * 2 - LayoutParamsHelper.iconSize() * 1.05f).toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<LinearLayout>(R.id.id_header_info_lyt),
            infoWidth
        )

        // The title area is one icon size narrower than the info block, for example 744-100 = 644.
        val titleNameW = infoWidth - LayoutParamsHelper.iconSize()
        val titleNameH = (DeviceConfig.Height * 0.108f).toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.title_lyt),
            titleNameW,
            titleNameH
        )

        LayoutParamsHelper.padding(
            requireView().findViewById<CustomTextView>(R.id.album_songs_count),
            widgetSpace,
            0,
            0,
            widgetSpace
        )

        LayoutParamsHelper.initParams(
            requireView().findViewById<View>(R.id.id_header_bottom_line),
            (DeviceConfig.Width * 0.538f).toInt()
        )

        // With an iconSize of 100: minimiseDrawW and the end margin are 10, the button is 100x100,
        // and the close layout margin is 13 (10*1.36=13.6, truncated).
        val minimiseDrawW = (LayoutParamsHelper.iconSize() * 0.1f).toInt()
        val minimizeSize = (LayoutParamsHelper.iconSize() * 1.0f).toInt()
        val minimizeEndMargin = minimiseDrawW
        val closeLytMargin = (minimiseDrawW * 1.36f).toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_close_lyt),
            0,
            0,
            0,
            closeLytMargin,
            closeLytMargin
        )

        // State list drawable that switches between the normal and active images for the minimize
        // button.
        val drawableMinu = CornerBackgroundManager
            .stateListFromDrawableRes(
                requireView().findViewById<ImageView>(R.id.id_minimize_btn).context,
                R.drawable.ic_spotify_minimize_normal,
                R.drawable.ic_spotify_minimize_active,
                null,
                null
            )
        requireView().findViewById<ImageView>(R.id.id_minimize_btn).setImageDrawable(drawableMinu)

        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_minimize_btn),
            minimizeSize,
            minimizeSize,
            0,
            0,
            minimizeEndMargin
        )

        // Minimize keeps SPOTIFY_PLAYING_TRACK_URI_POS, so the highlighted row stays when the
        // screen is reopened; close, below, resets it to 0.
        requireView().findViewById<ImageView>(R.id.id_minimize_btn)
            .setOnClickListener {
                isSpotifyClosed = 0
                SoundUtils.playSound(R.raw.gamebuttonclicked)
                activity?.onBackPressed()
            }

        val closeDraw =
            CornerBackgroundManager.stateListFromDrawableRes(
                requireView().findViewById<ImageView>(R.id.id_close_btn).context,
                R.drawable.ic_newclose_normal,
                R.drawable.ic_newclose_active, null, null
            )
        requireView().findViewById<ImageView>(R.id.id_close_btn).setImageDrawable(closeDraw)

        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_close_btn),
            minimizeSize,
            minimizeSize
        )

        requireView().findViewById<ImageView>(R.id.id_close_btn).setOnClickListener { v: View? ->
            SoundUtils.playSound(R.raw.gamebuttonclicked)
            isSpotifyClosed = 1
            SPOTIFY_PLAYING_TRACK_URI_POS = 0
            activity?.onBackPressed()
        }

        // The divider is added only while a context is attached. Its thickness is 0.28% of the
        // height, for example 2 px for a height of 1000.
        val context = context
        if (context != null) {
            val divider: DividerItemDecoration =
                DividerDecoration(context, DividerItemDecoration.VERTICAL)
            divider.setDrawable(
                CornerBackgroundManager.divider(
                    (DeviceConfig.Height * 0.0028).toInt(),
                    ResourceHelper.getColor(context, R.color.white_alpha_30)
                )
            )

            requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(divider)
            requireView().findViewById<RecyclerView>(R.id.recycler)
                .setBackgroundColor(
                    ResourceHelper.getColor(
                        context,
                        R.color.clr_spotify_bg
                    )
                )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // onViewCreated, init and setFollowButtonText look up their views in this inflated layout
        // through requireView.
        return inflater.inflate(R.layout.fragment_spotify_playlist_tracks, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the system bars are hidden again after returning from another
        // screen.
        AppController.getInstance().hideSystemUI(activity?.window?.decorView)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the token fields only. The saved refresh token is kept, so a later instance
        // created without an access code can still request a new access token.
        refreshToken = null
        accessToken = null
        mAccessCode = null
        Log.v("SpotifyFragment", "onDestroy " + "pauseUri")
    }

    override fun onPause() {
        super.onPause()

        Log.v("SpotifyFragment", "onPause " + "pauseUri")
    }

    /**
     * Maps a request type to a URL. "playlist" gives the playlist URL formatted with spotifyID,
     * "user_profile" gives the user URL, and any other type gives an empty string.
     */
    private fun getRequestUrl(requestType: String): String {
        var playlistUrl = String.format(
            ResourceHelper.getString(
                context,
                R.string.spotify_api_playlist_url
            ), spotifyID
        )
        val userUrl = ResourceHelper.getString(context, R.string.spotify_api_user_url)

        when (requestType) {
            "playlist" -> {
                playlistUrl = playlistUrl
            }

            "user_profile" -> {
                playlistUrl = userUrl
            }

            else -> {
                playlistUrl = ""
            }
        }

        return playlistUrl
    }

    /**
     * Runs after the first page of tracks arrives. It rebuilds the header and list through init,
     * shows the header, hides the progress wheel, and then asks for the user profile. The playList
     * parameter is used only in the log line.
     */
    private fun loadSpotifyPlaylistTracks(playList: SpotifyPlaylist?) { // Playlist Tracks
        Log.v(TAG, "loadSpotifyPlaylistTracks playlisttracks::" + playList?.tracks?.items?.size)

        init()

        requireView().findViewById<LinearLayout>(R.id.title_header_lyt).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.id_close_lyt).visibility = View.VISIBLE

        requireView().findViewById<ProgressWheel>(R.id.spotify_progress_wheel).visibility = View.GONE

        // User Profile
        SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
            this,
            getRequestUrl("user_profile"),
            accessToken,
            "user_profile"
        )
    }

    /**
     * Clears the token fields and the saved refresh token, so a later instance created without an
     * access code sends no token request.
     */
    private fun resetTokens() {
        refreshToken = null
        accessToken = null
        mAccessCode = null

        PreferenceData.getInstance().removeKey(
            ResourceHelper.getString(
                context,
                R.string.saved_refresh_token_key
            )
        )
    }

    // Request an access token using the Authorization Code Flow
    private fun setAccessTokenFromCode(requestType: String) {
        // No bearer token is passed because none exists yet; the backend receives the code, and
        // requestType travels with the request so OnSuccessResponse knows which step follows.
        val authCode = mAccessCode

        Log.v(TAG, "mAccessCode::" + if (mAccessCode.isNullOrEmpty()) "empty" else "<redacted>")

        SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
            this,
            "$SERVER_REQUEST_URL&code=$authCode",
            null,
            requestType
        )
    }

    // Request an access token using the Refresh Token
    private fun setAccessTokenFromRefreshToken(requestType: String) {
        // The request is sent only when a refresh token is held. Otherwise nothing is sent and no
        // callback follows.
        if (!refreshToken.isNullOrEmpty()) {
            Log.v(TAG, "mRefreshToken::<redacted>")

            SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                this,
                "$SERVER_REQUEST_URL&refresh_token=$refreshToken",
                null,
                requestType
            )
        }
    }

    /**
     * The listener is removed before anything else. Codes 100–102 are recorded, and the audio
     * controller, if present, is paused and disconnected before the screen goes back; any other
     * code is only logged and the screen stays.
     */
    override fun OnErrorResponse(errorCode: Int, message: String?) {
        showLog(" OnErrorResponse Failed to fetch data Error Response: $errorCode=>$message")

        SpotifyVolleyApi.getInstance()?.removeListener()

        when (errorCode) {
            100, 101, 102 -> {
                setErrorCode(errorCode)

                (fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG) as? SpotifyAudioController)?.apply {
                    pauseSpotify()
                    onDisconnected()
                    disconnectSpotify()
                }

                activity?.onBackPressed()
            }
        }
    }

    override fun OnSuccessResponse(response: String?, requestType: String?) {
        // The listener is removed before any follow-up request below registers this fragment
        // again.
        SpotifyConnectErrorCode = 0

        SpotifyVolleyApi.getInstance()?.removeListener()
        try {
            showLog(" OnSuccessResponse requestType==$requestType")

            // These two replies are a JSON array and plain boolean text, so they are not parsed as
            // an object and jsonObject keeps its previous value.
            if (requestType != "user_playlist_follow"
                && requestType != "follow_success") {
                jsonObject = JSONObject(response)
            }

            when (requestType) {
                "playlist",
                "album",
                "playlist_follow" -> {

                    // The access token is always replaced. A refresh token is read and saved only
                    // when none is held, which is the code-flow case; the refresh flow keeps the
                    // token it sent. A missing key throws a JSONException, which the catch below
                    // logs, and the chain stops.
                    accessToken = jsonObject?.getString("access_token")
                    if (refreshToken == null) {
                        refreshToken = jsonObject?.getString("refresh_token")
                        PreferenceData.getInstance().setStringData(
                            ResourceHelper.getString(
                                context,
                                R.string.saved_refresh_token_key
                            ),
                            refreshToken
                        )
                    }

                    if (requestType == "playlist_follow") {
                        val playlistFollowRequestUrl = String.format(ResourceHelper.getString(context, R.string.spotify_api_playlist_follow_url), spotifyID)
                        SpotifyVolleyApi.getInstance()?.followPlaylist(this, playlistFollowRequestUrl, accessToken, "follow_success", isUserFollowPlaylist)
                    } else if(requestType == "album") {
                        SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                            this,
                            getRequestUrl("artist_album"),
                            accessToken,
                            "artist_album"
                        )
                    } else {
                        SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                            this,
                            getRequestUrl("playlist"),
                            accessToken,
                            "playlist_track"
                        )
                    }

                    showLog(
                        "OnSuccessResponse Response Data Access Token1::${!accessToken.isNullOrEmpty()}"
                                + " mRefreshToken <> ${!refreshToken.isNullOrEmpty()}"
                    )
                }

                "playlist_track" -> {

                    // Gson parses the object's string form; the indent of 3 only affects
                    // formatting.
                    val gson = Gson()
                    val jsonOutput: String? = jsonObject?.toString(3)
                    val playlisttracks =
                        gson.fromJson(jsonOutput, SpotifyPlaylist::class.java)

                    showLog(
                        " OnSuccessResponse spotifyID<> $spotifyID, playlisttracks<> $playlisttracks"
                    )

                    val tracks = playlisttracks?.tracks?.items
                    // Only a non-empty first page continues. For an empty playlist, the header
                    // stays hidden and the progress wheel keeps showing.
                    if (playlisttracks != null
                        && (tracks != null) && tracks.isNotEmpty()) {

                        this@SpotifyFragment.spotifyPlaylist = playlisttracks
                        // Example: with a total of 250 and 100 items per page, the first page
                        // leaves the count at 100 and asks for the next page. The second page
                        // brings it to 200, and the third to 250, which ends paging.
                        totalTracksCount = spotifyPlaylist?.tracks?.total ?: 0
                        currentTracksCount =
                            currentTracksCount + (spotifyPlaylist?.tracks?.items?.size ?: 0)

                        for ((index, value) in tracks.withIndex()) {
                            Logger.log(TAG, index.toString())
                            playlistTracks.add(value.track)
                        }

                        // The reply can arrive after the view is gone, and init relies on
                        // requireView.
                        if (view != null) {
                            loadSpotifyPlaylistTracks(spotifyPlaylist)
                        }
                        // Later pages follow from "playlist_next_track", as long as tracks remain.
                        if ((currentTracksCount < totalTracksCount) && (playlisttracks.tracks.next.isNotEmpty())) {
                            SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                                this@SpotifyFragment,
                                playlisttracks.tracks.next,
                                accessToken,
                                "playlist_next_track"
                            )
                        }
                    }
                }

                "user_profile" -> {
                    val gson = Gson()
                    val jsonOutput: String? = jsonObject?.toString(3)
                    val user =
                        gson.fromJson(jsonOutput, SpotifyUser::class.java)

                    showLog(
                        " OnSuccessResponse users<> $user"
                    )

                    // An empty or missing user ID ends the chain here, so the follow button keeps
                    // its current text.
                    if ((user?.id ?: "").isNotEmpty()) {
                        spotifyUserID = user?.id
                        // The following-check URL is formatted with the playlist ID first and the
                        // user ID second.
                        val userPlaylistFollowRequestUrl = String.format(ResourceHelper.getString(context, R.string.spotify_api_playlist_user_following_url), spotifyID, spotifyUserID)
                        SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(this, userPlaylistFollowRequestUrl, accessToken, "user_playlist_follow")
                    }
                }

                "user_playlist_follow" -> {
                    // Only a literal true as the first array element counts as following. false,
                    // another value or an empty array all mean not following.
                    val jsonArray = JSONArray(response)

                    if (jsonArray.opt(0) == true) {
                        isUserFollowPlaylist = true
                    } else {
                        isUserFollowPlaylist = false
                    }

                    setFollowButtonText()
                    showLog(
                        " OnSuccessResponse playlistfollow<> $response"
                    )
                }

                "playlist_next_track" -> {
                    // Later pages are parsed as the tracks object itself, not as a whole playlist.
                    // Their items are also appended to spotifyPlaylist's own track items.
                    val gson = Gson()
                    val jsonOutput: String? = jsonObject?.toString(3)
                    val playlisttracks =
                        gson.fromJson(jsonOutput, SpotifyPlaylistTracks::class.java)

                    showLog(
                        " OnSuccessResponse spotifyID<> $spotifyID, spotifyPlaylist<> $spotifyPlaylist"
                    )

                    val tracks = playlisttracks?.items
                    if (playlisttracks != null
                        && (tracks != null) && tracks.isNotEmpty()) {

                        currentTracksCount =
                            currentTracksCount + (tracks.size)
                        spotifyPlaylist?.tracks?.items?.addAll(tracks)

                        for ((index, value) in tracks.withIndex()) {
                            Logger.log(TAG, (index).toString())
                            tempTracks.add(value.track)
                        }
                        if ((currentTracksCount < totalTracksCount) && (playlisttracks.next.isNotEmpty())) {
                            // The next page is requested from a coroutine on the IO dispatcher,
                            // and its reply comes back here again as "playlist_next_track".
                            CoroutineScope(Dispatchers.IO).launch {
                                Logger.log(
                                    TAG, " playlisttracks currentTracksCount " +
                                            "" + currentTracksCount + ", " + totalTracksCount
                                )

                                SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                                    this@SpotifyFragment,
                                    playlisttracks.next,
                                    accessToken,
                                    "playlist_next_track"
                                )
                            }
                        } else if (tempTracks.isNotEmpty()) {
                            // Last page reached: the buffered tracks join the list. init then
                            // rebuilds the adapter and the header count, and setSelPos restores
                            // the highlighted row.
                            playlistTracks.addAll(tempTracks)
                            // The list and the header's count now show every track.
                            if (view != null) {
                                init()
                                mAdapter?.setSelPos(SPOTIFY_PLAYING_TRACK_URI_POS)
                            }
                        }
                    }
                }

                "follow_success" -> {
                    if (response != null) {
                        // The button shows the opposite of the reply's boolean value. toBoolean is
                        // true only for "true" in any case, so any other text shows the button as
                        // following.
                        isUserFollowPlaylist = !response.toBoolean()
                        setFollowButtonText()
                    }
                    showLog(
                        " OnSuccessResponse Follow Success::" +
                                "" + response?.toBoolean() + "," + response
                    )
                }

                "follow_playlist_status" -> {
                    showLog(
                        " OnSuccessResponse playlist_follow_status"
                    )

                    // The token comes from the refresh flow started by validateFollowPlaylist. It
                    // then runs the same profile and following-check chain, which updates the
                    // follow button.
                    accessToken = jsonObject?.getString("access_token")

                    // User Profile
                    SpotifyVolleyApi.getInstance()?.getSpotifyAPIData(
                        this,
                        getRequestUrl("user_profile"),
                        accessToken,
                        "user_profile"
                    )
                }
            }
        } catch (ex: JSONException) {
            showLog("OnSuccessResponse Failed to parse data: $ex")
        }
    }

    private fun showLog(vLog: String?) {
        Logger.log(TAG, " Message::$vLog")
    }

    /**
     * Fills the header only when the playlist has an ID, but always rebuilds the list. The count
     * uses playlistTracks.size, so after the first page it shows only that page's tracks and is
     * updated once the last page arrives.
     */
    fun init() {
        if ((spotifyPlaylist?.id ?: "").isNotEmpty()) {
            spotifyPlaylistID = spotifyPlaylist?.id

            requireView().findViewById<GlideImageView>(R.id.album_image_view).setCornerRadius(
                (DeviceConfig.Height * 0.02).toInt()
            )
            requireView().findViewById<GlideImageView>(R.id.album_image_view)
                .load(spotifyPlaylist?.images?.get(0)?.url)
            requireView().findViewById<CustomTextDesign>(R.id.album_title).apply {
                setSingleLine(
                    true,
                    false
                )
            }
            requireView().findViewById<CustomTextDesign>(R.id.album_title).SetAttributes(
                requireView().findViewById<CustomTextDesign>(R.id.album_title).context,
                (DeviceConfig.Height * 0.056f).toInt(),
                spotifyPlaylist?.name,
                R.color.clr_spotify_album_title_stroke
            )

            requireView().findViewById<CustomTextView>(R.id.album_songs_count).text =
                String.format(
                    requireView().findViewById<CustomTextView>(R.id.album_songs_count).resources.getString(R.string.spotify_album_track_count),
                    playlistTracks.size,
                    spotifyPlaylist?.followers?.total
                )

            requireView().findViewById<CustomTextView>(R.id.album_songs_count)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (DeviceConfig.Height * 0.03f)
                )

            requireView().findViewById<CustomTextView>(R.id.btn_follow).setOnClickListener(View.OnClickListener {
                // When online, a fresh token is requested with "playlist_follow", and its reply
                // leads to followPlaylist and then "follow_success". When offline, a dialog is
                // shown instead.
                if (NetworkUtils.getInstance()
                        .checkInternetConnection(AppController.getInstance())
                ) {
                    SoundUtils.playSound(R.raw.gamebuttonclicked)
                    setAccessTokenFromRefreshToken("playlist_follow")
                } else {
                    SharedComponentsManager.getInstance()
                        .subscriptionValidation
                        .setActiveInternetView(
                            activity,
                            getString(R.string.al_act_internet_req_title),
                            "",
                            getString(R.string.al_spotify_internet_required_msg),
                            getString(R.string.al_ok_btn),
                            "",
                            null, 1029
                        )
                }
            })
        }

        // A new adapter is created on each call over the same playlistTracks list, and it needs an
        // attached context.
        mAdapter = PlaylistTrackAdapter(context!!, playlistTracks, this)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
    }

    override fun onItemClick(viewId: Int, position: Int, track: PlaylistTrack) {
        Log.v("onItemClick ", "playerUri pos:: $position spotify.Tracks:: ${track.uri}")

        (fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG) as? SpotifyAudioController)?.refresh(position)
    }

    private fun setFollowButtonText() {
        // Does nothing when no activity is attached; otherwise the view updates are posted to the
        // UI thread.
        activity?.runOnUiThread {
            if (isUserFollowPlaylist) {
                requireView().findViewById<CustomTextView>(R.id.btn_follow)
                    .setTextColor(ResourceHelper.getColor(context, R.color.white_alpha_50))
                requireView().findViewById<CustomTextView>(R.id.btn_follow)
                    .setText(ResourceHelper.getString(context, R.string.following_btn))

            } else {
                requireView().findViewById<CustomTextView>(R.id.btn_follow)
                    .setTextColor(ResourceHelper.getColor(context, R.color.whitemain))
                requireView().findViewById<CustomTextView>(R.id.btn_follow)
                    .setText(ResourceHelper.getString(context, R.string.follow_btn))
            }
        }
    }

    fun validateFollowPlaylist() {

        // A saved token, even an empty one, is copied into refreshToken, but
        // setAccessTokenFromRefreshToken sends a request only when it is non-empty.
        PreferenceData.getInstance().getStringData(
            getString(R.string.saved_refresh_token_key)
        )?.also { op ->
            refreshToken = op
            setAccessTokenFromRefreshToken("follow_playlist_status")
        }

        (fragmentManager?.findFragmentByTag(SpotifyAudioController.TAG) as? SpotifyAudioController)?.run {
            // Runs whether or not a refresh token was saved.
            playlistScreenController(true)
        }
    }

    fun refreshItem(trackUri: String?) {
        Logger.log("SpotifyActivity", "refreshItem<>$trackUri")

        var position = 0
        // When several tracks match, the last one wins. With no match, position stays 0 and the
        // first row is highlighted. forEachIndexed returns Unit, which is what result holds.
        val result = playlistTracks.forEachIndexed { index, mediaItem ->
            if (mediaItem.uri == trackUri) {
                position = index
            }
        }

        Logger.log("SpotifyActivity", "refreshItem<>$result  $position")

        SPOTIFY_PLAYING_TRACK_URI_POS = position
        // The highlight is applied when the fragment is either visible or added.
        if (isVisible || isAdded) {
            mAdapter?.setSelPos(SPOTIFY_PLAYING_TRACK_URI_POS)
        }
    }

    fun checkAvailableUri(mediaItemUri: String?): Int? {
        Logger.log("SpotifyActivity", "checkAvailableUri<>$mediaItemUri")

        // The return inside the inline lambda leaves checkAvailableUri with the first matching
        // index. With no match it returns -1, so it never returns null.
        playlistTracks.forEachIndexed { index, mediaItem ->
            if (mediaItem.uri == mediaItemUri) {
                return index
            }
        }

        return -1
    }
}
