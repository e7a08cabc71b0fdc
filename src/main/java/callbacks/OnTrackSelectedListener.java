package callbacks;

/**
 * A tap on a thumbnail of the player's track list: a playable one, or a locked one.
 */
public interface OnTrackSelectedListener {
    void OnThumbItemClickListener(int position);

    void OnUnlockThumbItemClickListener(int position);
}
