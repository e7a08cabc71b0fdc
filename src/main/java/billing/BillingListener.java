package billing;

/**
 * The purchase screen's buttons, as the purchase fragments report them to their host activity.
 */
public interface BillingListener {

    void restoreBtnClicked();

    void buyBtnClicked();

    void continueBtnClicked();
}
