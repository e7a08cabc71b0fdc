package reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvinor.tamilapp.learning.util.RevealViewManager;

/**
 * RelativeLayout parent for views revealed with CircularRevealUtil: each child is drawn through
 * the manager, which clips it to the reveal circle while its animation runs.
 */
public class RevealRelativeLayout extends RelativeLayout implements RevealViewGroup {
  private final RevealViewManager manager = new RevealViewManager();

  public RevealRelativeLayout(Context context) {
    super(context);
  }

  public RevealRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RevealRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    int save = canvas.save();
    try {
      manager.transform(canvas, child);
      return super.drawChild(canvas, child, drawingTime);
    } finally {
      canvas.restoreToCount(save);
    }
  }

  @Override
  public RevealViewManager getViewRevealManager() {
    return manager;
  }
}
