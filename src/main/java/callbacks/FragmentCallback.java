package callbacks;

import android.view.View;

/**
 * The home tab header reports a tap on one of its tabs, or a language (or category) chosen
 * from its drop-down.
 */
public interface FragmentCallback {
    void onHeaderTabClick(View view);

    void onLanguageClick(int position);
}
