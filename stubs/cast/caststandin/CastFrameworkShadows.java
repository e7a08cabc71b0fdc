/*
 * STAND-IN glue: Robolectric shadows for the cast framework's entry points that the app calls
 * (CastContext, its SessionManager, Session, RemoteMediaClient and its MediaQueue, CastButtonFactory).
 * They are not the framework: each call goes to the TV stand-in (CastDeviceStandIn), which does the
 * work; a CastSession's own getters (device, client) read the fields CastDeviceStandIn sets. Listed in
 * src/test/resources/robolectric.properties (shadows=), so every run (tests and the start command) has
 * them. Methods the app does not call are left to the library.
 */
package caststandin;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult;
import com.google.android.gms.common.api.PendingResult;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

public final class CastFrameworkShadows {
    private CastFrameworkShadows() {}

    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        private static CastContext instance;
        private static SessionManager sessions;

        @Implementation
        protected static CastContext getSharedInstance(Context context) {
            if (instance == null) {
                CastDeviceStandIn.start(context.getApplicationContext());
                instance = Shadow.newInstanceOf(CastContext.class);
                sessions = Shadow.newInstanceOf(SessionManager.class);
            }
            return instance;
        }

        @Implementation
        protected static CastContext getSharedInstance() { return instance; }

        @Implementation
        protected int getCastState() { return CastDeviceStandIn.castState(); }

        @Implementation
        protected SessionManager getSessionManager() { return sessions; }

        @Implementation
        protected MediaRouteSelector getMergedSelector() { return CastDeviceStandIn.selector(); }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
            if (!CastDeviceStandIn.stateListeners.contains(listener)) CastDeviceStandIn.stateListeners.add(listener);
        }

        @Implementation
        protected void removeCastStateListener(CastStateListener listener) { CastDeviceStandIn.stateListeners.remove(listener); }

        @Resetter
        public static void reset() {
            instance = null;
            sessions = null;
            CastDeviceStandIn.reset();
        }
    }

    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        @Implementation
        protected CastSession getCurrentCastSession() { return CastDeviceStandIn.session(); }

        @Implementation
        protected Session getCurrentSession() { return CastDeviceStandIn.session(); }

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            if (type.isAssignableFrom(CastSession.class) && !CastDeviceStandIn.sessionListeners.contains(listener)) {
                CastDeviceStandIn.sessionListeners.add((SessionManagerListener<CastSession>) listener);
            }
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            CastDeviceStandIn.sessionListeners.remove(listener);
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) { CastDeviceStandIn.endCurrentSession(stopCasting); }
    }

    @Implements(value = Session.class, isInAndroidSdk = false)
    public static class ShadowSession {
        @RealObject private Session real;

        @Implementation
        protected boolean isConnected() { return CastDeviceStandIn.isConnected(real); }

        @Implementation
        protected boolean isConnecting() { return CastDeviceStandIn.isConnecting(real); }

        @Implementation
        protected boolean isDisconnected() { return !isConnected() && !isConnecting(); }
    }

    @Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
    public static class ShadowRemoteMediaClient {
        private MediaQueue queue;

        @Implementation
        protected MediaQueue getMediaQueue() {
            if (queue == null) queue = Shadow.newInstanceOf(MediaQueue.class);
            return queue;
        }

        @Implementation
        protected PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
            if (items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length) {
                throw new IllegalArgumentException("startIndex " + startIndex + " of " + (items == null ? 0 : items.length) + " items");
            }
            return CastDeviceStandIn.queueLoad(items.clone(), startIndex, repeatMode);
        }

        /**
         * customData is ignored here, whereas the framework forwards it with the jump request.
         */
        @Implementation
        protected PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) { return CastDeviceStandIn.jump(itemId); }

        @Implementation
        protected PendingResult<MediaChannelResult> play() { return CastDeviceStandIn.play(); }

        @Implementation
        protected PendingResult<MediaChannelResult> pause() { return CastDeviceStandIn.pause(); }

        @Implementation
        protected PendingResult<MediaChannelResult> seek(long position) { return CastDeviceStandIn.seek(position); }

        @Implementation
        protected PendingResult<MediaChannelResult> stop() { return CastDeviceStandIn.stop(); }

        @Implementation
        protected PendingResult<MediaChannelResult> requestStatus() { return CastDeviceStandIn.requestStatus(); }

        @Implementation
        protected MediaQueueItem getCurrentItem() { return CastDeviceStandIn.currentItem(); }

        @Implementation
        protected long getStreamDuration() { return CastDeviceStandIn.streamDuration(); }

        @Implementation
        protected long getApproximateStreamPosition() { return CastDeviceStandIn.position(); }

        @Implementation
        protected boolean isPlaying() { return CastDeviceStandIn.isPlaying(); }

        /**
         * In this stub, the answer is always false, whatever the playback state. The cast
         * framework's RemoteMediaClient instead reports true while the receiver's media status
         * says the player is buffering.
         */
        @Implementation
        protected boolean isBuffering() { return false; }   // it has the whole clip once an item plays

        @Implementation
        protected boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodMs) {
            CastDeviceStandIn.addProgressListener(listener, periodMs);
            return true;
        }

        @Implementation
        protected void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
            CastDeviceStandIn.removeProgressListener(listener);
        }
    }

    @Implements(value = MediaQueue.class, isInAndroidSdk = false)
    public static class ShadowMediaQueue {
        @Implementation
        protected int getItemCount() { return CastDeviceStandIn.itemCount(); }

        @Implementation
        protected int[] getItemIds() { return CastDeviceStandIn.itemIds(); }

        @Implementation
        protected MediaQueueItem getItemAtIndex(int index) { return CastDeviceStandIn.itemAt(index); }

        @Implementation
        protected int itemIdAtIndex(int index) { return CastDeviceStandIn.itemIdAt(index); }

        @Implementation
        protected int indexOfItemWithId(int itemId) { return CastDeviceStandIn.indexOfId(itemId); }
    }

    @Implements(value = CastButtonFactory.class, isInAndroidSdk = false)
    public static class ShadowCastButtonFactory {
        /** As the framework does: the button's chooser lists the routes of the cast context's selector. */
        @Implementation
        protected static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
            button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        }
    }
}
