package callbacks;

/**
 * The help overlay was dismissed: the screen goes on with what waited for it.
 */
public interface HelpScreenListener {
    void mDoAfterHelpScreen();
}
