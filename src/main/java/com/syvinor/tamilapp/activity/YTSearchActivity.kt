/*
 * Shows a searchable list of videos for the current app language that can be filtered by typed or
 * spoken text. Each edit in the search field arms a delayed check that passes the trimmed text to
 * the adapter's filter. Voice search creates a SpeechRecognizer whose partial and final results
 * are written into the same field, so spoken text reaches the filter by the same path. The fields
 * mVoiceMode, mKeyBoardMode and mSearchOnOff hold the current input mode and whether the clear
 * button is shown. onCreate must run setMenuHeaders before the other setup calls, because they
 * read the headerHeight it sets.
 */
package com.syvinor.tamilapp.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.BaseListener as DialogListener
import callbacks.ConnectionListener
import listeners.DownloadStateListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.constant.ConstantKey
import com.syvinor.tamilapp.customview.CustomEditText
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.RippleBackground
import com.syvinor.tamilapp.manager.LayoutParamsHelper as LayoutParamsUtility
import com.syvinor.tamilapp.manager.SharedComponentsManager as ApplicationManager
import com.syvinor.tamilapp.manager.ActivityNavigator as PlayerManager
import appstate.AppState as ConstantData
import com.syvinor.tamilapp.model.VideoLibrary as CategoryVO
import com.syvinor.tamilapp.model.AppConfig as ConfigurationVO
import com.syvinor.tamilapp.model.LanguageManager as LanguageVO
import com.syvinor.tamilapp.model.VideoDataClass
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer as BackgroundMusicManager
import com.syvinor.tamilapp.utility.DeviceConfig as DeviceInfo
import com.syvinor.tamilapp.utility.LinearSmoothScrollManager
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.utility.CategoryNames as VideoListUtils
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils as ViewUtils
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter as CategoryAdapter
import localization.LanguageUtils as ActiveUserType
import com.syvinor.tamilapp.volley.AppConfig as ConfigFileAPI
import com.syvinor.tamilapp.volley.VolleyRequestHelper as ViewCountAPI
import androidx.core.content.ContextCompat as DrawableUtils
import logging.Logger
import java.util.Locale

class YTSearchActivity : AppBaseActivity(), ConnectionListener, DownloadStateListener, View.OnClickListener, CustomEditText.TextListener, DialogListener, RippleBackground.MicClickListener {
    /**
     * Posts both the debounced filter check and the delayed return to keyboard mode after a final
     * voice result.
     */
    private val handler = Handler()
    /**
     * Created only when voice mode is entered from the mic button. stopSpeech(true) and onDestroy
     * destroy it and set it back to null.
     */
    private var sr: SpeechRecognizer? = null
    var catAdapter: CategoryAdapter? = null
    /**
     * True while the clear button is treated as hidden. setSearchIcon changes visibility only when
     * this flag flips, so repeated calls with the same value do nothing.
     */
    private var mSearchOnOff = true
    /**
     * True from the mic tap that starts listening until keyboardMode or onEditTouched resets it. A
     * second mic tap while it is true switches back to the keyboard.
     */
    var mVoiceMode = false
    /**
     * While false (voice mode), onAfterTextChanged leaves the clear button alone. Focus gain, a
     * touch on the field, or leaving voice from the mic button set it back to true.
     */
    private var mKeyBoardMode = true
    /**
     * Zero until setMenuHeaders sets it to 18% of the screen height. Every later layout step that
     * centers views in the header or sizes the list reads it.
     */
    var headerHeight: Int = 0

    var catVideoList: ArrayList<String>? = ArrayList()
    /**
     * Debounce delay in ms. The check runs this long after the last edit and accepts it once at
     * least delay - 300 ms have passed since then.
     */
    private val delay: Long = 600L

    private var lastTextEdit: Long = 0
    /**
     * Set by partial voice results and cleared by final results or an error.
     */
    private var partialResult = false

    // Filters the list once typing has paused for long enough
    private val inputFinishChecker = Runnable {
        // Edit at t=0 with delay 600: the runnable fires near t=600, and 600 > 0 + 300, so the
        // list is filtered.
        if (System.currentTimeMillis() > lastTextEdit + delay - 300) {
            if (catAdapter != null) {
                val str_search_text = findViewById<CustomEditText>(R.id.id_yt_search_edit).text.toString().trim()
                catAdapter?.filter?.filter(str_search_text)
            }
        }
    }

    companion object {
        var TAG = "YTSearchActivity"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yt_search)
        // However it finishes (its back button or the device's BACK), the video list refreshes its rows' download state
        setResult(ConstantKey.SEARCH_RESULT_CODE)
        val categoryVO = CategoryVO.getInstance()
        // Exits before any view is set up when the video library has no loaded data.
        if (categoryVO.getPlistData() == null) {
            finish()
            return
        }
        // Must stay first: setAdapter and setCategorySearchParams both read headerHeight, which
        // this call sets.
        setMenuHeaders()
        setAdapter()
        setCategorySearchParams()
        setVoiceSearchParam()

    }

    /**
     * Sizes the search bar from screen dimensions. On a 1920x1080 screen the field is 1152 px wide
     * (60%), the bar is 140 px tall (13%), and the field is 84 px tall (60% of the bar), or 77 px
     * when DeviceRatio < 1.5.
     */
    private fun setCategorySearchParams() {
        val wAppearOffSet = (DeviceInfo.Width * 0.60f).toInt()
        val searchH = (DeviceInfo.Height * 0.13).toInt()
        val exitImageSize = searchH

        // With no recognition service available, the mic button is hidden and its listener
        // removed. setVoiceSearchParam sets a listener again later.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            findViewById<ImageButton>(R.id.id_yt_mic_img_btn).visibility = View.GONE
            findViewById<ImageButton>(R.id.id_yt_mic_img_btn).setOnClickListener(null)
        }
        var editTextHeight = (searchH * 0.60f).toInt()

        if (DeviceInfo.DeviceRatio < 1.5) {
            editTextHeight = (searchH * 0.55f).toInt()
        }

        LayoutParamsUtility.setRelativeParams(findViewById<RelativeLayout>(R.id.id_yt_search_lyt),
                RelativeLayout.LayoutParams.MATCH_PARENT, exitImageSize)

        // Centers the field horizontally and vertically in the header. With the numbers above and
        // headerHeight 194, the margins are (1920-1152)/2 = 384 and (194-84)/2 = 55.
        LayoutParamsUtility.setRelativeParams(findViewById<RelativeLayout>(R.id.id_yt_edit_text_lyt),
                wAppearOffSet, editTextHeight, ((DeviceInfo.Width - wAppearOffSet) / 2f).toInt(), ((headerHeight - editTextHeight) / 2f).toInt())

        var drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_category_search_new)

        // Scales the clear button to the field height while keeping the drawable's aspect ratio. A
        // 48x48 drawable at 84 px gives a ratio of 1.75 and a width of 84.
        val heightRatio = editTextHeight / (drawable?.intrinsicHeight ?: 0).toFloat()
        val imageWidth = (heightRatio * drawable!!.intrinsicWidth).toInt()
        findViewById<CustomEditText>(R.id.id_yt_search_edit).setPadding((wAppearOffSet * 0.02f).toInt(), 0, 0, 0)
        LayoutParamsUtility.setRelativeParams(findViewById<ImageButton>(R.id.id_yt_search_clear_img_btn),
                imageWidth, editTextHeight)
        // The text size is set in raw pixels from the field height: 84 × 0.52 ≈ 43.7 px, or 0.40
        // of the height when DeviceRatio < 1.5.
        findViewById<CustomEditText>(R.id.id_yt_search_edit).setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextHeight * 0.52f)
        if (DeviceInfo.DeviceRatio < 1.5) {
            findViewById<CustomEditText>(R.id.id_yt_search_edit).setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextHeight * 0.40f)
        }

        findViewById<ImageButton>(R.id.id_yt_mic_img_btn).background = DrawableUtils.getDrawable(this, R.drawable.ic_mic)
        findViewById<ImageButton>(R.id.id_yt_search_clear_img_btn).setOnClickListener(this)

        // Registers this activity for the field's text, touch and focus callbacks (onTextChanged,
        // onAfterTextChanged, onEditTouched, onFocusChange).
        findViewById<CustomEditText>(R.id.id_yt_search_edit).init(this, this)
    }

    /**
     * Disabling also clears focus and hides the clear button. Enabling does not show the clear
     * button again; setSearchIcon does that.
     */
    private fun enableSearch(isEnable: Boolean) {
        if (isEnable) {
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isEnabled = true
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isFocusable = true
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isFocusableInTouchMode = true
        } else {
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isEnabled = false
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isFocusable = false
            findViewById<CustomEditText>(R.id.id_yt_search_edit).clearFocus()
            ViewUtils.showHideView(findViewById(R.id.id_yt_search_clear_img_btn), false)
        }
    }

    /**
     * Picks the recognition language by finding the current language ID in languageIdsList and
     * using languageSpeechCode at the same index. If the ID is not found, index 0 is used.
     */
    private fun callSpeechMethod() {
        ViewUtils.showHideView(findViewById<CustomTextView>(R.id.id_no_result_found), false)
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                YTSearchActivity::class.java.`package`?.name)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        val size = LanguageVO.getInstance().languageIdsList.size

        var posLangCode = 0
        val curLangCode = ActiveUserType.getLanguage()
        for (i in 0 until size) {
            if (curLangCode == LanguageVO.getInstance().languageIdsList[i]) {
                posLangCode = i
                break
            }
        }

        val deviceLang = Locale.getDefault().language
        // Compares only the first two letters of the speech code. For example, code "en-IN" on a
        // device whose language is "en" sends the device's full default Locale, and otherwise the
        // speech code itself.
        val appLang = LanguageVO.getInstance().languageSpeechCode[posLangCode].substring(0, 2)
        if (deviceLang == appLang)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        else
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageVO.getInstance().languageSpeechCode[posLangCode])
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000)
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 3000)
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        // Does nothing when sr is null, for example after keyboardMode destroyed it, but the
        // ripple below still starts.
        sr?.startListening(intent)
        findViewById<RippleBackground>(R.id.id_speakView)?.setText(false)
        findViewById<RippleBackground>(R.id.id_speakView)?.startRippleAnimation()
    }

    /**
     * Converts video IDs to list rows in input order. IDs that fail getVideoPropertyKeyValid are
     * dropped, so the result can be shorter than mPlayList.
     */
    private fun getItemList(mPlayList: ArrayList<String>): ArrayList<VideoDataClass> {

        val itemList = ArrayList<VideoDataClass>()
        if (itemList.size > 0)
            itemList.clear()

        for (videoId in mPlayList) {
            if (CategoryVO.getInstance().getVideoPropertyKeyValid(videoId)) {
                val videoPropertyVO = CategoryVO.getInstance().getVideoPropertyList(videoId)
                val isForFree = CategoryVO.getInstance().getmOnlyForFreeUserVideoList().contains(videoId)
                val isLatestId = ConfigFileAPI.getInstance().latest_Video.contains(videoId)

                //************download Progress**************
                var hdProgress = 0
                // The download progress key is the video ID with "-%-original" appended, so ID
                // "abc" looks up "abc-%-original". Rows with no stored key get progress 0.
                val downloadId = videoId + "-%-original"
                if (PreferenceData.getInstance().IsKeyContains(downloadId)) {
                    if (!ConstantData.mVideoDownloadProgressMap.containsKey(downloadId))
                        // Copies the stored progress into the shared map on first lookup. After
                        // that the map value is used, even if the preference changes.
                        ConstantData.mVideoDownloadProgressMap[downloadId] = PreferenceData.getInstance().getData(downloadId)

                    hdProgress = ConstantData.mVideoDownloadProgressMap[downloadId]!!
                }
                itemList.add(VideoDataClass(videoId, videoPropertyVO.getmDisplayName(), videoPropertyVO.videoCategoryName, CategoryVO.getInstance().getVideoThumbUrl(videoId),
                        videoPropertyVO.videoSizes, videoPropertyVO.getmYoutubeId(), videoPropertyVO.getmCompilationYoutubeId(), videoPropertyVO.getSearchTag(), hdProgress, isForFree, isLatestId))
            }
        }

        Logger.debug(TAG, "itemList:: " + itemList.size)

        return itemList
    }

    private fun hideKeyBoard() {
        findViewById<CustomEditText>(R.id.id_yt_search_edit).hideKeyboardLogic(-1, false)
    }

    /**
     * Leaves voice input. It resumes background music, re-enables the field, restores the mic
     * icon, destroys the recognizer and shows the list again. isVoiceEnd=true keeps the recognized
     * text; false clears the field.
     */
    private fun keyboardMode(isVoiceEnd: Boolean) {
        mVoiceMode = false
        ConstantData.IsStartBgMusic = true
        BackgroundMusicManager.getInstance().resumeMusic(this)
        enableSearch(true)
        findViewById<ImageButton>(R.id.id_yt_mic_img_btn).background = ContextCompat.getDrawable(this, R.drawable.ic_mic)
        // With isDestroy true, stopSpeech proceeds whenever sr is non-null, whether or not the
        // ripple is running.
        stopSpeech(true)
        findViewById<RippleBackground>(R.id.id_speakView).visibility = View.GONE
        if (!isVoiceEnd) {
            findViewById<CustomEditText>(R.id.id_yt_search_edit).isFocusable = true
            findViewById<CustomEditText>(R.id.id_yt_search_edit).setText("")
        }
        findViewById<RelativeLayout>(R.id.id_my_recycler_view_lyt).visibility = View.VISIBLE
    }

    override fun onBeforeTextChanged(view: View?, charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onAfterTextChanged(s: View?, EditTextString: Editable?) {
        // Leading-space text neither updates the clear button nor schedules a filter.
        // onTextChanged clears such text, which triggers these callbacks again with an empty
        // field.
        if (EditTextString.toString().startsWith(" "))
            return

        if (mKeyBoardMode) {
            if (EditTextString == null || EditTextString.isEmpty())
                setSearchIcon(true)
            else
                setSearchIcon(false)
        }
        lastTextEdit = System.currentTimeMillis()
        // If onTextChanged runs before this, as with a TextWatcher, it has already removed the
        // previous check. Only one pending filter check then exists per edit burst.
        handler.postDelayed(inputFinishChecker, delay)
    }

    override fun onTextChanged(view: View?, charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        if (charSequence.toString().startsWith(" "))
            findViewById<CustomEditText>(R.id.id_yt_search_edit).setText("")

        if (charSequence!!.isEmpty())
            setSearchIcon(true)

        handler.removeCallbacks(inputFinishChecker)
    }

    /**
     * The root and list-container taps hide the keyboard. Back finishes the activity, which
     * returns the result code set in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.yt_search_root_parent -> hideKeyBoard()

            R.id.search_back -> {
                SoundUtils.playSound(R.raw.gamebuttonclicked)
                hideKeyBoard()
                this.finish()
            }
            R.id.id_yt_search_clear_img_btn -> {
                SoundUtils.playSound(R.raw.gamebuttonclicked)
                // With an empty field the clear button acts as a search button: it focuses the
                // field and opens the keyboard. Otherwise it empties the field.
                if (findViewById<CustomEditText>(R.id.id_yt_search_edit).text.toString().isEmpty()) {
                    findViewById<CustomEditText>(R.id.id_yt_search_edit).requestFocus()
                    findViewById<CustomEditText>(R.id.id_yt_search_edit).isCursorVisible = true
                    findViewById<CustomEditText>(R.id.id_yt_search_edit).SetShowKeyboard()
                } else
                    findViewById<CustomEditText>(R.id.id_yt_search_edit).setText("")

                // If the voice overlay is showing, it returns to keyboard mode and clears the
                // text.
                if (ViewUtils.WidgetVisible(findViewById(R.id.id_speakView))) {
                    keyboardMode(false)
                }

            }
            R.id.id_yt_mic_img_btn -> {
                SoundUtils.playSound(R.raw.gamebuttonclicked)

                // Without RECORD_AUDIO the tap only requests it (request code 900), and the user
                // must tap again once it is granted.
                if (!arePermissionsGranted(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(900, Manifest.permission.RECORD_AUDIO)
                } else {
                    if (NetworkUtils.getInstance().checkInternetConnection(this@YTSearchActivity)) {

                        // The field is emptied before either mode switch, so the list starts
                        // unfiltered.
                        if (findViewById<CustomEditText>(R.id.id_yt_search_edit).length() > 0) {
                            findViewById<CustomEditText>(R.id.id_yt_search_edit).setText("")
                            setSearchIcon(true)
                        }
                        // A tap while in voice mode toggles back to the keyboard. Otherwise it
                        // pauses music, disables the field and starts a new recognizer through
                        // upScrollEnd.
                        if (mVoiceMode) {
                            stopSpeech(true)
                            ConstantData.IsStartBgMusic = true
                            BackgroundMusicManager.getInstance().resumeMusic(this)
                            mKeyBoardMode = true
                            keyboardMode(false)
                        } else {
                            ConstantData.IsStartBgMusic = false
                            BackgroundMusicManager.getInstance().pauseMusic()
                            mKeyBoardMode = false
                            findViewById<ImageButton>(R.id.id_yt_mic_img_btn).background = DrawableUtils.getDrawable(this, R.drawable.ic_keyboard)
                            mVoiceMode = true
                            enableSearch(false)
                            sr = SpeechRecognizer.createSpeechRecognizer(this)
                            sr?.setRecognitionListener(VoiceRecognitionListener())
                            upScrollEnd()
                        }
                    } else
                        ApplicationManager.getInstance().subscriptionValidation.setActiveInternetView(this@YTSearchActivity,
                                getString(R.string.al_act_internet_req_title), "", getString(R.string.al_internet_req_msg),
                                getString(R.string.al_ok_btn), "", this, 8201)
                }
            }
        }
    }

    /**
     * Returns true below Android M, where runtime checks are not made. It also returns true for an
     * empty permission list.
     */
    fun arePermissionsGranted(vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Requests only on Android M and above, and only when some permission is still missing.
     */
    fun requestPermissions(requestCode: Int, vararg permissions: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!arePermissionsGranted(*permissions)) {
                requestPermissions(permissions, requestCode)
            }
        }
    }

    /**
     * isDestroy=false only stops listening. isDestroy=true also destroys the recognizer and nulls
     * sr, so the next voice session must create a new one.
     */
    private fun stopSpeech(isDestroy: Boolean) {
        // Unless the recognizer is being destroyed, nothing is stopped while the ripple animation
        // is not running. callSpeechMethod starts it, and onError and this method stop it.
        if (sr == null || (!isDestroy && (findViewById<RippleBackground>(R.id.id_speakView) == null || !findViewById<RippleBackground>(R.id.id_speakView).isRippleAnimationRunning)))
            return

        try {
            findViewById<RippleBackground>(R.id.id_speakView)?.stopRippleAnimation()
            sr?.stopListening()
            if (isDestroy) {
                sr?.destroy()
                sr = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * In voice mode it shows the speaking overlay, hides the list (INVISIBLE, so it keeps its
     * space) and starts listening. In keyboard mode it focuses the field.
     */
    private fun upScrollEnd() {

        if (mVoiceMode) {
            ViewUtils.showHideView(findViewById(R.id.id_speakView), true)
            findViewById<RelativeLayout>(R.id.id_my_recycler_view_lyt).visibility = View.INVISIBLE
            callSpeechMethod()
        }

        if (mKeyBoardMode)
            findViewById<CustomEditText>(R.id.id_yt_search_edit).requestFocus()

        val searchText = findViewById<CustomEditText>(R.id.id_yt_search_edit).text.toString()
                .trim()
        searchText.length
    }

    /**
     * true hides the clear button, false shows it. Both act only when the state in mSearchOnOff
     * actually changes.
     */
    fun setSearchIcon(isSearch: Boolean) {
        if (isSearch) {
            if (!mSearchOnOff) {
                mSearchOnOff = true
                ViewUtils.showHideView(findViewById<ImageButton>(R.id.id_yt_search_clear_img_btn), false)
            }
        } else {
            if (mSearchOnOff) {
                mSearchOnOff = false
                ViewUtils.showHideView(findViewById<ImageButton>(R.id.id_yt_search_clear_img_btn), true)
            }
        }
    }

    /**
     * Tapping the ripple overlay starts another listening session with the current recognizer, for
     * example after onError. It does not create a recognizer.
     */
    override fun MicClicked() {
        if (NetworkUtils.getInstance().checkInternetConnection(this@YTSearchActivity)) {
            enableSearch(false)
            callSpeechMethod()
        } else {
            ApplicationManager.getInstance().subscriptionValidation.setActiveInternetView(this@YTSearchActivity,
                    getString(R.string.al_act_internet_req_title), "", getString(R.string.offline_check_your_internet),
                    getString(R.string.al_ok_btn), "", this, 8201)
        }
    }

    private fun setVoiceSearchParam() {
        findViewById<RippleBackground>(R.id.id_speakView).setListener(this)
        findViewById<ImageButton>(R.id.id_yt_mic_img_btn).setOnClickListener(this)
    }

    /**
     * Ignored while the ripple is animating in voice mode. Otherwise it switches to keyboard mode,
     * and if the voice overlay is visible, it clears the text through keyboardMode(false).
     */
    override fun onEditTouched(v: View?) {
        if (findViewById<RippleBackground>(R.id.id_speakView) != null && findViewById<RippleBackground>(R.id.id_speakView).isRippleAnimationRunning && mVoiceMode)
            return
        mKeyBoardMode = true
        mVoiceMode = false
        if (ViewUtils.WidgetVisible(findViewById(R.id.id_speakView))) {
            keyboardMode(false)
        }
    }

    /**
     * Only gaining focus changes state; losing focus leaves mKeyBoardMode as it was.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus)
            mKeyBoardMode = hasFocus
    }

    inner class VoiceRecognitionListener : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle) {
        }

        override fun onBeginningOfSpeech() {
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray) {
        }

        override fun onEndOfSpeech() {
        }

        /**
         * Stops the animation and re-enables typing but keeps voice mode and the recognizer. The
         * overlay stays visible, so a tap on it (MicClicked) can retry.
         */
        override fun onError(error: Int) {

            if (partialResult)
                partialResult = false

            findViewById<RippleBackground>(R.id.id_speakView).setText(true)
            findViewById<RippleBackground>(R.id.id_speakView).stopRippleAnimation()
            enableSearch(true)
        }

        /**
         * Only a non-empty first match is used. Lower-cased text is written to the field, and
         * after 1000 ms keyboardMode(true) keeps that text while the clear button is shown.
         */
        override fun onResults(results: Bundle) {
            val matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (matches != null && matches.size > 0 && matches[0].isNotEmpty()) {
                partialResult = false
                var result = matches[0]
                result = result.toLowerCase()

                setStringFromVoice(result)

                handler.postDelayed({
                    keyboardMode(true)
                    setSearchIcon(false)
                }, 1000)
            }
        }

        /**
         * Each non-empty partial match replaces the field text right away, so the list filters
         * while the user is still speaking.
         */
        override fun onPartialResults(partialResults: Bundle) {
            val matches = partialResults
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (matches != null && matches.size > 0) {
                if (matches[0].isNotEmpty()) {
                    partialResult = true
                    var result = matches[0]
                    result = result.toLowerCase()
                    setStringFromVoice(result)
                }
            }

        }

        override fun onEvent(eventType: Int, params: Bundle) {
            Logger.debug(TAG, "onEvent $eventType")
        }

        // Corrects common misrecognitions before showing the spoken text
        private fun setStringFromVoice(speechString: String) {
            // Replacements are plain substring replacements applied in this order. Any word
            // containing "form" changes, so "information" becomes "infarmation".
            var speechString = speechString
            if (speechString.contains("johnny"))
                speechString = speechString.replace("johnny", "johny")
            if (speechString.contains("jaani"))
                speechString = speechString.replace("jaani", "johny")
            if (speechString.contains("form"))
                speechString = speechString.replace("form", "farm")
            if (speechString.contains("spyder"))
                speechString = speechString.replace("spyder", "spider")
            if (speechString.contains("mcdonald"))
                speechString = speechString.replace("mcdonald", "macdonald")

            findViewById<CustomEditText>(R.id.id_yt_search_edit).setText(speechString)
        }
    }

    fun setMenuHeaders() {
        // The header is 18% of the screen height; for 1080 px that is 194. The back and mic
        // buttons are 81% of iconSize and centered vertically in it.
        headerHeight = (DeviceInfo.Height * 0.18f).toInt()
        val topDrawerImageSize = (LayoutParamsUtility.iconSize() * 0.81f).toInt()
        val leftMargin = (DeviceInfo.Width * 0.22f * 0.1f).toInt()
        LayoutParamsUtility.initParams(findViewById<ImageView>(R.id.search_back), topDrawerImageSize, topDrawerImageSize, leftMargin,
                ((headerHeight - topDrawerImageSize) / 2f).toInt())

        findViewById<ImageView>(R.id.search_back).setOnClickListener(this)

        val isSmallDevice = resources.getBoolean(R.bool.is_mobile)
        // The list fills the space below the header. On devices where is_mobile is true its top
        // offset is 1.25 × headerHeight (242 for 194), otherwise headerHeight.
        LayoutParamsUtility.initParams(findViewById<RelativeLayout>(R.id.id_my_recycler_view_lyt), 0, DeviceInfo.Height - headerHeight,
                0, (headerHeight * if (isSmallDevice) 1.25f else 1.0f).toInt())

        // The voice overlay covers the same area as the list so they can swap visibility.
        LayoutParamsUtility.initParams(findViewById<RippleBackground>(R.id.id_speakView), 0, DeviceInfo.Height - headerHeight,
                0, headerHeight)

        LayoutParamsUtility.initParams(findViewById<ImageButton>(R.id.id_yt_mic_img_btn), topDrawerImageSize, topDrawerImageSize, 0,
                ((headerHeight - topDrawerImageSize) / 2f).toInt(), leftMargin)


        findViewById<CustomTextView>(R.id.id_no_result_found).text = getString(R.string.search_no_results_msg) + "!"
        // Text size is 5% of the screen height in raw pixels, for example 54 px on a 1080 px
        // screen, and the view is placed halfway down.
        findViewById<CustomTextView>(R.id.id_no_result_found).setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceInfo.Height * 0.05f)
        LayoutParamsUtility.setRelativeParams(findViewById<CustomTextView>(R.id.id_no_result_found),
                0, 0, 0, (DeviceInfo.Height * 0.50f).toInt())


        findViewById<RelativeLayout>(R.id.yt_search_root_parent).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.id_my_recycler_view_lyt).setOnClickListener(this)
    }

    /**
     * Loads the video IDs for the current language. Mobile layouts use a single horizontal row;
     * others use a horizontal grid with two rows.
     */
    fun setAdapter() {
        val randomVideo = VideoListUtils.getVideosId(ActiveUserType.getLanguage())
        if (randomVideo != null)
            catVideoList?.addAll(randomVideo)
        if (resources.getBoolean(R.bool.is_mobile)) {
            findViewById<RecyclerView>(R.id.my_recycler_view)?.layoutManager = LinearSmoothScrollManager(this, LinearLayoutManager.HORIZONTAL, false)
        } else {
            findViewById<RecyclerView>(R.id.my_recycler_view)?.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false)
        }

        // If catVideoList is null, the adapter stays null, and the text-change check then never
        // filters.
        catAdapter = catVideoList?.let { getItemList(it)?.let { itemList -> CategoryAdapter(this, this, itemList, this) } }

        val catRightSpace = (DeviceInfo.Width * 0.0825f).toInt()
        catAdapter?.marginOffset = catRightSpace

        // The adapter gets its row height (screen height minus header) and is attached 10 ms after
        // setup, not immediately.
        Handler().postDelayed({
            catAdapter?.adapViewHeight = DeviceInfo.Height - headerHeight
            findViewById<RecyclerView>(R.id.my_recycler_view)?.adapter = catAdapter
        }, 10)

    }

    /**
     * Opens the player with the adapter's myPlaylistId as the playlist and the entry at pos as the
     * starting video. When offline it shows the internet dialog instead.
     */
    private fun onListItemClicked(pos: Int) {
        if (NetworkUtils.getInstance().checkInternetConnection(this@YTSearchActivity)) {
            val extras = Bundle()
            extras.putStringArrayList("myPlaylist", catAdapter?.myPlaylistId)
            extras.putString("videoId", catAdapter?.myPlaylistId?.get(pos))
            extras.putBoolean("isRecommendedList", false)
            extras.putString("player_language", ActiveUserType.getLanguage())
            PlayerManager.getInstance().setVideoPlayerActivity(this, extras, true)
        } else {
            ApplicationManager.getInstance().subscriptionValidation.setActiveInternetView(this@YTSearchActivity,
                    getString(R.string.al_act_internet_req_title), "", getString(R.string.al_internet_req_try_again_msg),
                    getString(R.string.al_ok_btn), "", null, 1029)
        }
    }

    fun onKeyboardShow(keypadHeight: Int, actionVal: Int) {

    }

    fun onKeyboardHide(actionVal: Int, keypadHeight: Int) {

    }

    // A row tap: the adapter reports a downloaded video as play and any other as download; both
    // play the video here, from the search result list.
    override fun OnPlayBtnClickedListener(holder: CategoryAdapter.CatVideoViewHolder?, videoId: String?) {
        // pos is -1 when the adapter is null or the ID is not in myPlaylistId, and then the tap is
        // ignored.
        val pos = catAdapter?.myPlaylistId?.indexOf(videoId) ?: -1
        if (pos >= 0) onListItemClicked(pos)
    }

    override fun OnDownloadBtnClickedListener(holder: CategoryAdapter.CatVideoViewHolder?, videoId: String?) {
        OnPlayBtnClickedListener(holder, videoId)
    }

    override fun OnDeleteBtnClickedListener(holder: CategoryAdapter.CatVideoViewHolder?, videoId: String?) {
    }

    override fun OnItemMenuClicked(holder: CategoryAdapter.CatVideoViewHolder?, videoId: String?) {
    }

    /**
     * Showing the no-results message also hides the voice overlay. Hiding the message leaves the
     * overlay as it is.
     */
    override fun showNoResultFound(isShow: Boolean) {
        if (isShow)
            findViewById<RippleBackground>(R.id.id_speakView).visibility = View.GONE
        ViewUtils.showHideView(findViewById<CustomTextView>(R.id.id_no_result_found), isShow)
    }

    override fun OnDialogDownloadBtnClickListener(actionType: Int) {

    }

    override fun OnCancelBtnClickListener(actionType: Int) {

    }

    override fun onResume() {
        // Sets the background music flag before the base class's onResume runs.
        ConstantData.IsStartBgMusic = true
        super.onResume()
    }

    override fun onDestroy() {
        try {
            // Exceptions from destroy are printed and not rethrown, so sr is still cleared and
            // super.onDestroy still runs.
            sr?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        sr = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Watch counts are sent only for result code 20193 and only when the "LocalStockUpload"
        // preference key exists.
        if (resultCode == 20193) {
            if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                // In session mode the count is sent at most once per process, guarded by
                // mEverySessionWatchCountUpdated.
                if (ConfigurationVO.getInstance().isVideoAnanlyticsBySession()) {
                    if (!ConstantData.mEverySessionWatchCountUpdated) {
                        ConstantData.mEverySessionWatchCountUpdated = true
                        ViewCountAPI.getInstance().sendWatchCountToServer()
                    }
                } else {
                    if (PreferenceData.getInstance().IsKeyContains("***viewedcounttimestamkey*&&&*")) {
                        val todayDate: Long = System.currentTimeMillis()
                        val storedDate: Long = PreferenceData.getInstance().getTimeStamp("***viewedcounttimestamkey*&&&*")
                        // Integer division by 86,400,000 ms gives whole days. A stored time 30
                        // hours ago gives 1 and sends; 20 hours ago gives 0 and does not. Without
                        // a stored timestamp nothing is sent.
                        val differenceDate = (todayDate - storedDate) / 86400000L
                        if (differenceDate >= 1) {
                            ViewCountAPI.getInstance().sendWatchCountToServer()
                        }
                    }
                }
            }
        }
    }
}
