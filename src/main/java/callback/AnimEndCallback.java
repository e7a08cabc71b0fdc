package callback;

import android.graphics.PointF;

/**
 * Ends of the tracing animations: a zoom or fade finished (true when it zoomed in), or the hand
 * animation reached stroke position {@code position} at {@code point}.
 */
public interface AnimEndCallback {
    void animEnd(boolean isZoomIn);

    void refresh(int position, PointF point);
}
