package callbacks;

/**
 * The two buttons of an alert dialog (ActiveInternetDialog and the like). The screen code says
 * which dialog, and which of its actions, was answered.
 */
public interface BaseListener {
    void OnDialogDownloadBtnClickListener(int screenCode);

    void OnCancelBtnClickListener(int screenCode);
}
