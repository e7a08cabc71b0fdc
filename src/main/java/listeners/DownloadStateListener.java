package listeners;

/**
 * Whether a video list has nothing to show, so the screen shows or hides its "no results" label.
 */
public interface DownloadStateListener {
    void showNoResultFound(boolean isShow);
}
