package callbacks;

/**
 * Events of a frame animation: its frames are missing, or it has played to its end.
 */
public interface AnimationEventListener {
    void fileNotFound();

    void onAnimationPlayed();
}
