package reveal;

import com.syvinor.tamilapp.learning.util.RevealViewManager;

/**
 * A parent whose children can be revealed by CircularRevealUtil; it hands out the manager that
 * keeps the reveal values and clips the children while they animate.
 */
public interface RevealViewGroup {
  RevealViewManager getViewRevealManager();
}
