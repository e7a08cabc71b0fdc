package callbacks;

/**
 * A settings dialog or row reports a button by its view id (1000 = close).
 */
public interface SettingsCallbackListener {
    void onButtonClicked(int viewId);
}
