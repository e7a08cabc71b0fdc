/*
 * A VideoView that sets its measured size from the measure values it is given, instead of keeping
 * the size VideoView worked out from the video.
 */
package com.syvinor.tamilapp.learning.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullSizeVideoView extends VideoView {

    public FullSizeVideoView(Context context) {
        super(context);
    }

    public FullSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullSizeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This replaces whatever dimensions the super call just set.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
