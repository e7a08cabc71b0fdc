package listeners;

/**
 * Buttons of a game's level result screen: next level, replay the level, or leave the game.
 */
public interface DialogButtonListener {
    void OnNextButtonClick();

    void OnRetryButtonClick();

    void OnExitClicked();
}
