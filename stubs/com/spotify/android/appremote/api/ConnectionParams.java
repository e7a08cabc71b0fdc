/*
 * STAND-IN for the Spotify App Remote SDK's ConnectionParams (see SpotifyAppRemote).
 */
package com.spotify.android.appremote.api;

/** Stand-in: what the app sends when it connects. */
public class ConnectionParams {

    private final String mClientId;
    private final String mRedirectUri;
    private final boolean mShowAuthView;

    private ConnectionParams(Builder builder) {
        mClientId = builder.mClientId;
        mRedirectUri = builder.mRedirectUri;
        mShowAuthView = builder.mShowAuthView;
    }

    public String getClientId() {
        return mClientId;
    }


    public static class Builder {
        private final String mClientId;
        private String mRedirectUri;
        private boolean mShowAuthView;

        public Builder(String clientId) {
            mClientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            mRedirectUri = redirectUri;
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            mShowAuthView = showAuthView;
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(this);
        }
    }
}
