/*
 * Plays two frame animations on one image view, each run by its own FrameAnimationController: a
 * looping one and an action one, with optional sound from a file played through MediaPlayer.
 * Frames come from png names sorted by their last number. When init gets source 0, the frames come
 * from the directories given to setDirectory. Any other source reads them from the asset folders
 * named by loop and action. setDirectory and setInterval must run before init, because each frame
 * stores its interval when it is added. sprite1Animations and sprite2Animations later swap the
 * action frames, and destroy tears everything down.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.util.FrameAnimationController
import logging.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LFAImageView : AppCompatImageView {

    val loopAnimController = FrameAnimationController()

    val actionAnimController = FrameAnimationController()

    private var loopAnimDir: File? = null
    private var actionAnimDir: File? = null

    /**
     * Each frame gets its interval when it is added, so changing these later affects only frames
     * added after the change.
     */
    private var loopInterval:Int =50
    private var actionInterval:Int =50

    var isAnimating =false
    var isSequenceAnimation =false
    var clickCount=1
    var animationName =""
    /**
     * Set by initializeSound. While it is null, playSound does nothing.
     */
    private var animSound:String?=null
    private var mediaPlayer: MediaPlayer?=null
    /**
     * pauseMediaPlayer sets this only if audio was playing. resumeMediaPlayer acts only while it
     * is set, and it clears it.
     */
    private var audioPaused=false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    fun releaseMediaPlayer() {
        mediaPlayer?.let {
            it.release()
            mediaPlayer = null
        }
    }

    /**
     * Drops the background and the image as well, so the view no longer holds the last frame's
     * bitmap.
     */
    fun destroy() {
        actionAnimController.destroy()
        loopAnimController.destroy()
        releaseMediaPlayer()
        background = null
        setImageBitmap(null)
    }


    fun init(source: Int, context: Context? = null, loop: String = "", action: String = "") {
        loopAnimController.init(this, source)
        loopAnimController.setLooping(true)
        actionAnimController.init(this, source)
        // With source 0, a directory that is unset or unreadable is skipped, and its controller
        // gets no frames.
        if (source == 0) {
            loopAnimDir?.let {
                // Frame order is by number, not by text: "1.png", "10.png", "2.png" play as 1, 2,
                // 10.
                it.list()?.sortedWith(LoopFrameNameComparator())?.forEach { fileName ->
                    if (fileName.endsWith("png"))
                        loopAnimController.addFrame(
                            File(it, fileName).absolutePath,
                            loopInterval
                        )
                }
            }
            actionAnimDir?.let {
                it.list()?.sortedWith(ActionFrameNameComparator())?.forEach { fileName ->
                    if (fileName.endsWith("png"))
                        actionAnimController.addFrame(
                            File(it, fileName).absolutePath,
                            actionInterval
                        )
                }
            }
        } else {
            // A null context, or a missing asset folder, gives no frames.
            val loopFiles = context?.assets?.list(loop)
            val actionFiles = context?.assets?.list(action)
            loopFiles?.sortedWith(AssetLoopNameComparator())?.forEach { fileName ->
                if (fileName.endsWith("png"))
                    // Asset frames are relative paths: loop "anim/loop" with "3.png" gives
                    // "anim/loop/3.png".
                    loopAnimController.addFrame(
                        "$loop${File.separator}$fileName",
                        loopInterval
                    )
            }
            actionFiles?.sortedWith(AssetActionNameComparator())?.forEach { fileName ->
                if (fileName.endsWith("png"))
                    actionAnimController.addFrame(
                        "$action${File.separator}$fileName",
                        actionInterval
                    )
            }

        }
    }

    fun initializeSound(soundPath:String) {
        // An empty or missing path leaves any earlier sound path in place.
        if (soundPath.isNotEmpty() && File(soundPath).exists()) {
            animSound = soundPath
        }
    }

    /**
     * True if the action directory is missing, empty, or has no png names. Assumes setDirectory
     * has set it.
     */
    fun isActionDirectoryNotExist() =
        (!actionAnimDir?.exists()!! || actionAnimDir?.listFiles()?.isEmpty()!!
                || actionAnimDir?.list()?.count { it.endsWith("png") }!! < 1)

    /**
     * An unset loop directory counts as not existing here.
     */
    fun isLoopDirectoryNotExist() =
        (loopAnimDir?.exists() != true || loopAnimDir?.listFiles()?.isEmpty() == true
                || (loopAnimDir?.list()?.count { it.endsWith("png") } ?: 0) < 1)


    /**
     * Acts only while audio is playing. With destroyAction true it also tears down the action
     * controller. Any exception is logged and ignored.
     */
    fun pauseMediaPlayer(destroyAction:Boolean) {
        try {
            if(mediaPlayer?.isPlaying!!)
            {
                audioPaused=true
                mediaPlayer?.pause()
                if(destroyAction)  actionAnimController.destroy()
            }
        }catch (e: Exception){
            Logger.log( "LFAImageView", "exception in back pressed")
        }
    }

    fun playSound() {
        if(animSound!=null)
        {
            // Each call releases any earlier player and creates a new one; completion releases it on the calling thread.
            releaseMediaPlayer()
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(File(animSound!!)))
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp ->
                mp.release()
                // The identity check clears the field only if it still holds this player, so a
                // newer player created by a later playSound is kept.
                if (mediaPlayer === mp) mediaPlayer = null
            })
        }
    }

    /**
     * If withAnimation is false, the paused flag is still cleared, so a later call will not
     * restart that audio.
     */
    fun resumeMediaPlayer(withAnimation: Boolean) {
        if(audioPaused) {
            audioPaused=false
            if(withAnimation) {
                try {
                    mediaPlayer?.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The handler is set up again before resume, matching the destroy that
                // pauseMediaPlayer(true) can do.
                actionAnimController.initializeHandler()
                actionAnimController.resume()
            }
        }
    }

    /**
     * The first file is the loop directory and the second is the action directory.
     */
    fun setDirectory(mPath:Pair<File, File>) {
        loopAnimDir = mPath.first
        actionAnimDir = mPath.second
    }

    fun setInterval(mPair:Pair<Int, Int>) {
        loopInterval = mPair.first
        actionInterval = mPair.second
    }


    fun sprite1Animations(id:String, type:String){
        // For example, id "7" and type "walk" give <learning dir>/7/Sprite1/walk.
        val animDir =File(File("${LearningConstants.getLearningDir(context).absolutePath}${File.separator}$id${File.separator}Sprite1"), type)
        replaceActionFrames( animDir)
    }

    fun sprite2Animations(id:String, type:String){
        val animDir =File(File("${LearningConstants.getLearningDir(context).absolutePath}${File.separator}$id${File.separator}Sprite2"), type)
        replaceActionFrames( animDir)
    }

    private fun replaceActionFrames(file: File) {
        // Clearing first means the sprite frames replace the action frames instead of being
        // appended. If the directory is missing, no action frames are left.
        actionAnimController.removeAllFrames()
        file.let {
            it.list()?.sortedWith(SpriteFrameNameComparator())?.forEach { fileName ->
                if (fileName.endsWith("png"))
                    actionAnimController.addFrame(
                        File(it, fileName).absolutePath,
                        actionInterval
                    )
            }
        }
    }
}
