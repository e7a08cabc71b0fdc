package listeners;

/**
 * Buttons of the time's-up dialog (GameUpDialogFragment): back to the levels or play the round
 * again.
 */
public interface GameCompletionListener {
    void onGameBackToLevelsButtonClick();

    void onGameUpPlayAgainClick();
}
