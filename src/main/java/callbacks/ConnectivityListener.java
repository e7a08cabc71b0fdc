package callbacks;

/**
 * Asks the screen in front to show a message dialog, e.g. that a video finished downloading
 * (title) or that the connection is missing, with the code of the message.
 */
public interface ConnectivityListener {
    void PublishDialog(String title, int code);
}
