/*
 * Hosts the colouring-book drawing screen for a single learning activity and leaves as soon as
 * that activity's files are deleted. onCreate reads the serialized activity object and the pack
 * type from the intent extras and paints the default circled background. It then places a
 * CBDrawFragment built from both values into cb_container and starts a PackFileWatcherViewModel
 * watching the same object. When the watcher emits, the observer detaches itself and passes
 * control to ActivityNavigator.setPackDeleteResult. Back presses go only to the fragment, and
 * onDestroy clears the fragment before it stops and drops the watcher.
 */
package com.syvinor.tamilapp.learning.activity

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.coloringbook.fragment.CBDrawFragment
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.learning.viewmodel.PackFileWatcherViewModel
import com.syvinor.tamilapp.manager.ActivityNavigator

import ui.resources.ViewIds

class LearnCBActivity : AppBaseActivity() {

    private val mTag = "LearningCBActivity"

    /**
     * Stays "" when the intent has no extras or no "learn_pack_type" entry;
     * CBDrawFragment.getInstance receives it either way.
     */
    private var mPackType: String = ""
    private var mLPackWatcherVM: PackFileWatcherViewModel? = null
    private lateinit var mColoringFragment: CBDrawFragment


    private fun initBg() {
        val circlecBg = findViewById<CircledBgLayout>(ViewIds.id_bg)
        circlecBg.drawDefaultBg(
            ContextCompat.getColor(this, R.color.bg_default),
            ContextCompat.getColor(this, R.color.drop_shadow_color),
            ContextCompat.getColor(this, R.color.bg_circles_default)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_cb)

        // Despite its name, this holds the serialized activity object rather than an Intent, and
        // it is null when the extras or the "learn_activity_obj" key are absent.
        val intent = if (getIntent() != null) getIntent().getExtras()?.getSerializable(
            "learn_activity_obj"
        ) else null
        mPackType =
            if (getIntent() != null) getIntent().getExtras()
                ?.getString("learn_pack_type", mPackType) ?: "" else ""
        initBg()

        (ViewModelProvider(this)[PackFileWatcherViewModel::class.java]).also { mLPackWatcherVM = it }

        // The fragment and the file watcher get the same object, so the drawing and the deletion
        // check refer to one activity.
        mColoringFragment = CBDrawFragment.getInstance(mPackType, intent)
        supportFragmentManager.beginTransaction().replace(R.id.cb_container, mColoringFragment).commit()

        // The observer is tied to this activity's lifecycle; if watch yields null, nothing is
        // observed and the screen never auto-closes.
        mLPackWatcherVM?.watch(intent)?.observe(this, onFileDeletedObserver)

    }

    override fun onDestroy() {
        super.onDestroy()
        // mColoringFragment is lateinit, so this relies on onCreate having reached the fragment
        // creation.
        mColoringFragment.clearFunction()
        mLPackWatcherVM?.mFileData?.removeObservers(this)
        mLPackWatcherVM?.stop()
        mLPackWatcherVM = null
    }

    // Called when the watched pack files are deleted
    private val onFileDeletedObserver = Observer<String> {
        // Detaching first means further emissions from the watcher cannot run the navigation a
        // second time.
        mLPackWatcherVM?.mFileData?.removeObservers(this@LearnCBActivity)
        ActivityNavigator.getInstance().setPackDeleteResult(this@LearnCBActivity)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so leaving the screen is entirely up to the fragment's onBackPressed.
     */
    override fun onBackPressed() {
        mColoringFragment.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

}
