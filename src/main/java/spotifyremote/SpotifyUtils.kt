package spotifyremote

import android.content.Context
import com.spotify.android.appremote.api.SpotifyAppRemote

/**
 * Helpers around the Spotify app and its App Remote connection.
 */
object SpotifyUtils {

    /** Whether the Spotify app is installed; music needs it to play. */
    @JvmStatic
    fun isSpotifyInstalled(context: Context): Boolean {
        return SpotifyAppRemote.isSpotifyInstalled(context)
    }

    /** Ends the App Remote connection; a null or already closed one is left as it is. */
    @JvmStatic
    fun disconnect(appRemote: SpotifyAppRemote?) {
        if (appRemote != null && appRemote.isConnected) {
            SpotifyAppRemote.disconnect(appRemote)
        }
    }
}
