package com.syvinor.tamilapp.learning.activity

import android.animation.Animator
import android.view.View
import android.widget.ImageView

import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.manager.ActivityNavigator

import ui.resources.ViewIds

class LearnChildDemoActivity {

  /**
   * Opens the next screen once the zoom animation ends; obj types other than the two below, or
   * null, open nothing.
   */
  class DemoAnimatorListener(private val obj: Any?, private val activity: LearnChildDemoActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
      if (obj is LActCBObj) {
        ActivityNavigator.getInstance().setLearnCbActivity(activity, activity.mPackObj?.type, obj)
      } else if (obj is LActFreeDrawObj) {
        // Request code 903 for id "NEW", 902 otherwise, so the result handler can tell them apart.
        if (obj.id == "NEW") ActivityNavigator.getInstance().setLearnFreeDrawActivity(activity, obj, 903) else ActivityNavigator.getInstance().setLearnFreeDrawActivity(activity, obj, 902)
      }

    }

    override fun onAnimationStart(animation: Animator) {
      // Clicks are removed while zooming so a second tap cannot start another navigation.
      activity.isZoomAnimating = true
      ViewVisibilityUtils.showInvisibleView(activity.mDemoFragment?.view, false)
      ViewVisibilityUtils.showHideView(activity.findViewById<GlideImageView>(ViewIds.expanded_image), true)
      activity.findViewById<View>(ViewIds.invisibleView)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.prev)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.next)?.setOnClickListener(null)
    }

    override fun onAnimationCancel(animation: Animator) {}

  }
}
