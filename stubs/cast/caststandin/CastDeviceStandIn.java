/*
 * STAND-IN for a Cast device: a TV (with the Default Media Receiver) on the phone's network, and the
 * part of Google Play services that finds it and talks to it. It is neither. The app keeps the real
 * cast framework library (play-services-cast-framework) and its own code; under Robolectric the
 * framework's entry points need a Play services module that this device lacks, so the shadows in
 * CastFrameworkShadows (listed in src/test/resources/robolectric.properties, shadows=, so every run
 * has them) hand those entry points to this TV.
 *
 * What it does, from the app's calls:
 * - it is on the network: when the app first asks for its CastContext, the TV's route (NAME) is
 *   published to the device's MediaRouter for the receiver application that the app's
 *   CastOptionsProvider (manifest meta-data) names; so the cast state is NOT_CONNECTED, not
 *   NO_DEVICES_AVAILABLE, and the route chooser lists it;
 * - picking it (MediaRouter selects its route) starts a session: the app's SessionManagerListeners
 *   get onSessionStarting, then onSessionStarted; unselecting the route ("Stop casting" in the route
 *   controller dialog, or SessionManager.endCurrentSession) ends it: onSessionEnding, onSessionEnded;
 * - queueLoad gives the items ids 1, 2, ... in order; to play an item the TV fetches its URL over
 *   HTTP(S) (a stream URL, or the phone's LocalHTTPServer for a downloaded video) and reads the clip's
 *   length from the MP4 it got (a URL it cannot fetch or read fails with 2100, FAILED); its position
 *   moves with the device clock (SystemClock) while it plays; play, pause, seek, stop and
 *   queueJumpToItem act on it; at an item's end it goes on to the next one as the repeat mode says;
 * - commands run in order on the TV's own thread; each answer comes back on the main thread after
 *   the TV did the work; progress listeners get the position and length every period.
 *
 * Lives on the test class path only (source root stubs/cast); the app's code never sees it.
 */
package caststandin;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

public final class CastDeviceStandIn {
    public static final String NAME = "Living room TV";
    private static final String ROUTE_ID = "stand-in-tv";
    private static final int FAILED = 2100, INVALID_REQUEST = 2001;   // CastStatusCodes
    private static final Object LOCK = new Object();

    private static Context context;
    private static MediaRouteSelector selector;
    private static TvRouteProvider provider;
    private static Handler main;
    private static ExecutorService tv;
    private static int castState = -1;
    static final List<SessionManagerListener<CastSession>> sessionListeners = new ArrayList<>();
    static final List<CastStateListener> stateListeners = new ArrayList<>();
    private static CastSession session;
    private static RemoteMediaClient client;
    private static boolean connected;
    private static final Map<RemoteMediaClient.ProgressListener, Runnable> ticks = new HashMap<>();
    private static final Runnable itemEnd = CastDeviceStandIn::itemEnded;

    // what the TV plays (written on its thread, read by the phone): guarded by LOCK
    private static final List<MediaQueueItem> queue = new ArrayList<>();
    private static final List<Integer> ids = new ArrayList<>();
    private static final List<String> served = new ArrayList<>();
    private static int nextId = 1, current = -1, repeatMode;
    private static boolean playing;
    private static long base, since, duration;

    private CastDeviceStandIn() {}

    /** The device's cast framework starts: the TV's route goes to the MediaRouter (once per process). */
    static void start(Context app) {
        if (context != null) return;
        context = app;
        main = new Handler(Looper.getMainLooper());
        tv = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "cast-stand-in-tv");
            t.setDaemon(true);
            return t;
        });
        selector = new MediaRouteSelector.Builder().addControlCategory(castCategory(app)).build();
        provider = new TvRouteProvider(app);
        MediaRouter router = MediaRouter.getInstance(app);
        router.addProvider(provider);
        router.addCallback(selector, routes);
    }

    private static final MediaRouter.Callback routes = new MediaRouter.Callback() {
        @Override public void onRouteAdded(MediaRouter r, MediaRouter.RouteInfo route) { castStateChanged(); }
        @Override public void onRouteRemoved(MediaRouter r, MediaRouter.RouteInfo route) { castStateChanged(); }
    };

    /** The control category of the receiver application that the app's options provider names. */
    private static String castCategory(Context app) {
        try {
            String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            OptionsProvider options = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return CastMediaControlIntent.categoryForCast(options.getCastOptions(app).getReceiverApplicationId());
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("no cast options provider in the manifest", e);
        }
    }

    /** The process ends (Robolectric keeps the MediaRouter from one test to the next): the TV leaves it. */
    static void reset() {
        Context app = context;
        TvRouteProvider gone = provider;
        if (main != null) main.removeCallbacksAndMessages(null);
        context = null;
        provider = null;
        castState = -1;
        session = null;
        client = null;
        connected = false;
        sessionListeners.clear();
        stateListeners.clear();
        ticks.clear();
        synchronized (LOCK) {
            queue.clear();
            ids.clear();
            served.clear();
            nextId = 1;
            current = -1;
            playing = false;
        }
        if (gone != null) {
            MediaRouter.getInstance(app).removeCallback(routes);
            MediaRouter.getInstance(app).removeProvider(gone);
        }
        if (tv != null) tv.shutdownNow();
    }

    static MediaRouteSelector selector() { return selector; }

    static int castState() {
        if (session != null) return connected ? CastState.CONNECTED : CastState.CONNECTING;
        return MediaRouter.getInstance(context).isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)
                ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    private static void castStateChanged() {
        int state = castState();
        if (state == castState) return;
        castState = state;
        for (CastStateListener l : new ArrayList<>(stateListeners)) l.onCastStateChanged(state);
    }

    /** Its route, as the MediaRouter shows it in the chooser; selecting it starts a session. */
    private static final class TvRouteProvider extends MediaRouteProvider {
        TvRouteProvider(Context c) {
            super(c);
            publish();
        }

        void publish() {
            IntentFilter filter = new IntentFilter();
            for (String category : selector.getControlCategories()) filter.addCategory(category);
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder(ROUTE_ID, NAME)
                    .setDescription("Cast device stand-in").addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .setConnectionState(session == null ? MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED : connected
                            ? MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED : MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTING)
                    .setEnabled(true).build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return !ROUTE_ID.equals(routeId) ? null : new RouteController() {
                @Override public void onSelect() { startSession(); }
                @Override public void onUnselect(int reason) { endSession(reason == MediaRouter.UNSELECT_REASON_STOPPED); }
            };
        }
    }

    private static void sessionChanged() {
        provider.publish();
        castStateChanged();
    }

    private static void startSession() {
        CastSession s = newSession();
        session = s;
        sessionChanged();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(sessionListeners)) l.onSessionStarting(s);
        main.post(() -> {   // the TV has launched the receiver application
            if (session != s) return;
            client = Shadow.newInstanceOf(RemoteMediaClient.class);
            setField(s, RemoteMediaClient.class, client);
            connected = true;
            sessionChanged();
            String id = UUID.randomUUID().toString();
            for (SessionManagerListener<CastSession> l : new ArrayList<>(sessionListeners)) l.onSessionStarted(s, id);
        });
    }

    /** SessionManager.endCurrentSession: as the route controller's buttons, through the MediaRouter. */
    static void endCurrentSession(boolean stopCasting) {
        if (session != null) MediaRouter.getInstance(context).unselect(stopCasting
                ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
    }

    private static void endSession(boolean stopCasting) {
        CastSession s = session;
        if (s == null) return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(sessionListeners)) l.onSessionEnding(s);
        for (Runnable tick : ticks.values()) main.removeCallbacks(tick);
        ticks.clear();
        if (stopCasting) send(CastDeviceStandIn::stopMedia);   // the receiver application closes
        session = null;
        client = null;
        connected = false;
        sessionChanged();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(sessionListeners)) l.onSessionEnded(s, 0);
    }

    /**
     * A CastSession made without its constructor (which needs the Play services module): Robolectric's
     * shadow of Session answers its state; its own getters read the TV (device) and client fields set here.
     */
    private static CastSession newSession() {
        try {
            java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            CastSession s = (CastSession) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CastSession.class);
            java.lang.reflect.Method init = Session.class.getDeclaredMethod("$$robo$init");
            init.setAccessible(true);
            init.invoke(s);
            setField(s, CastDevice.class, device());
            return s;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(CastSession s, Class<?> type, Object value) {
        try {
            for (java.lang.reflect.Field f : CastSession.class.getDeclaredFields()) {
                if (f.getType() != type) continue;
                f.setAccessible(true);
                f.set(s, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static CastSession session() { return session; }
    static boolean isConnected(Object s) { return s != null && s == session && connected; }
    static boolean isConnecting(Object s) { return s != null && s == session && !connected; }
    private static CastDevice device() {
        try {
            java.lang.reflect.Constructor<CastDevice> c = CastDevice.class.getDeclaredConstructor(String.class, String.class,
                    String.class, String.class, String.class, int.class, List.class, int.class, int.class, String.class,
                    String.class, int.class, String.class, byte[].class, String.class, boolean.class,
                    Class.forName("com.google.android.gms.cast.internal.zzz"));
            c.setAccessible(true);
            return c.newInstance(ROUTE_ID, null, NAME, "Stand-in TV", "1", 8009, null, 5, 0, null, null, -1, null, null, null, false, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- the media the TV plays ---

    /** A command to the TV: it runs on the TV's thread; its answer (status code) comes back on the main thread. */
    private static PendingResult<MediaChannelResult> send(Callable<Integer> command) {
        Answer answer = new Answer();
        tv.execute(() -> {
            int code;
            try {
                code = command.call();
            } catch (Exception e) {
                code = FAILED;
            }
            int status = code;
            main.post(() -> {
                main.removeCallbacks(itemEnd);
                long left = timeLeft();
                if (left >= 0) main.postDelayed(itemEnd, left);
                answer.deliver(status);
            });
        });
        return answer;
    }

    static PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int start, int repeat) {
        return send(() -> {
            synchronized (LOCK) {
                queue.clear();
                ids.clear();
                for (MediaQueueItem item : items) {
                    queue.add(item);
                    ids.add(nextId++);
                }
                repeatMode = repeat;
            }
            return playItem(start);
        });
    }

    static PendingResult<MediaChannelResult> jump(int itemId) {
        return send(() -> {
            int index;
            synchronized (LOCK) { index = ids.indexOf(itemId); }
            return index < 0 ? INVALID_REQUEST : playItem(index);
        });
    }

    static PendingResult<MediaChannelResult> play() {
        return send(() -> {
            synchronized (LOCK) {
                if (current < 0) return INVALID_REQUEST;
                if (!playing) since = SystemClock.elapsedRealtime();
                playing = true;
            }
            return 0;
        });
    }

    static PendingResult<MediaChannelResult> pause() {
        return send(() -> {
            synchronized (LOCK) {
                if (current < 0) return INVALID_REQUEST;
                base = position();
                playing = false;
            }
            return 0;
        });
    }

    static PendingResult<MediaChannelResult> seek(long to) {
        return send(() -> {
            synchronized (LOCK) {
                if (current < 0) return INVALID_REQUEST;
                base = Math.max(0, Math.min(duration, to));
                since = SystemClock.elapsedRealtime();
            }
            return 0;
        });
    }

    static PendingResult<MediaChannelResult> stop() { return send(CastDeviceStandIn::stopMedia); }

    static PendingResult<MediaChannelResult> requestStatus() { return send(() -> 0); }

    private static int stopMedia() {
        synchronized (LOCK) {
            queue.clear();
            ids.clear();
            current = -1;
            playing = false;
        }
        return 0;
    }

    /** Plays an item of the queue from its start: fetches its URL and reads the clip's length (on the TV's thread). */
    private static int playItem(int index) throws Exception {
        MediaQueueItem item;
        synchronized (LOCK) {
            if (index < 0 || index >= queue.size()) return INVALID_REQUEST;
            item = queue.get(index);
        }
        String url = item.getMedia().getContentUrl() != null ? item.getMedia().getContentUrl() : item.getMedia().getContentId();
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(10000);
        byte[] media;
        try (InputStream in = http.getInputStream()) {
            media = in.readNBytes(16 << 20);
        }
        long length = mp4DurationMs(ByteBuffer.wrap(media));
        if (http.getResponseCode() != 200 || length <= 0) return FAILED;
        synchronized (LOCK) {
            served.add(url);
            current = index;
            duration = length;
            base = 0;
            since = SystemClock.elapsedRealtime();
            playing = item.getAutoplay();
        }
        return 0;
    }

    /** An item played to its end: the next one, as the repeat mode says (on the main thread, the TV's clock). */
    private static void itemEnded() {
        int next;
        synchronized (LOCK) {
            if (!playing || current < 0 || position() < duration) return;
            next = repeatMode == MediaStatus.REPEAT_MODE_REPEAT_SINGLE ? current : current + 1;
            if (next >= queue.size() && repeatMode == MediaStatus.REPEAT_MODE_REPEAT_ALL) next = 0;
            if (next >= queue.size()) {
                base = duration;
                playing = false;
                return;
            }
        }
        int item = next;
        send(() -> playItem(item));
    }

    /** The length of an MP4 clip: the movie header's, or (fragmented MP4) the sum of its fragments' samples. */
    static long mp4DurationMs(ByteBuffer b) {
        long movie = 0, movieScale = 0, trackScale = 0, fragments = 0, trexDefault = 0, tfhdDefault = 0;
        List<String> containers = Arrays.asList("moov", "trak", "mdia", "mvex", "moof", "traf");
        int at = 0;
        while (at + 8 <= b.limit()) {
            long size = b.getInt(at) & 0xffffffffL;
            String type = new String(new byte[] {b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)}, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (size < 8 || at + size > b.limit()) break;
            int versionFlags = size >= 12 ? b.getInt(at + 8) : 0;
            boolean v1 = versionFlags >>> 24 == 1;
            int flags = versionFlags & 0xffffff;
            if (type.equals("mvhd") || type.equals("mdhd")) {
                long scale = b.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
                if (type.equals("mdhd")) trackScale = scale;
                else {
                    movieScale = scale;
                    movie = v1 ? b.getLong(at + 32) : b.getInt(at + 24) & 0xffffffffL;
                }
            } else if (type.equals("trex")) {
                trexDefault = b.getInt(at + 20) & 0xffffffffL;
            } else if (type.equals("tfhd")) {
                int p = at + 16 + ((flags & 1) != 0 ? 8 : 0) + ((flags & 2) != 0 ? 4 : 0);
                tfhdDefault = (flags & 8) != 0 ? b.getInt(p) & 0xffffffffL : trexDefault;
            } else if (type.equals("trun")) {
                int count = b.getInt(at + 12), p = at + 16 + ((flags & 1) != 0 ? 4 : 0) + ((flags & 4) != 0 ? 4 : 0);
                int step = Integer.bitCount(flags & 0xf00) * 4;
                for (int i = 0; i < count; i++, p += step) fragments += (flags & 0x100) != 0 ? b.getInt(p) & 0xffffffffL : tfhdDefault;
            }
            at += containers.contains(type) ? 8 : (int) size;
        }
        if (movie > 0 && movieScale > 0) return movie * 1000 / movieScale;
        return trackScale > 0 ? fragments * 1000 / trackScale : 0;
    }

    private static long timeLeft() {
        synchronized (LOCK) { return playing && current >= 0 ? duration - position() : -1; }
    }

    public static long position() {
        synchronized (LOCK) {
            return playing ? Math.min(duration, base + SystemClock.elapsedRealtime() - since) : base;
        }
    }

    public static boolean isPlaying() {
        synchronized (LOCK) { return playing && current >= 0; }
    }

    /** The length of the item it plays, read from the clip; 0 when none. */
    public static long streamDuration() {
        synchronized (LOCK) { return current >= 0 ? duration : 0; }
    }

    public static MediaQueueItem currentItem() {
        synchronized (LOCK) { return current >= 0 ? queue.get(current) : null; }
    }

    /** The content URLs of the queue the TV holds, in its order. */
    public static List<String> queueUrls() {
        List<String> urls = new ArrayList<>();
        synchronized (LOCK) { for (MediaQueueItem item : queue) urls.add(item.getMedia().getContentId()); }
        return urls;
    }

    /** The URLs the TV fetched and could play, in order. */
    public static List<String> served() {
        synchronized (LOCK) { return new ArrayList<>(served); }
    }

    static int itemCount() {
        synchronized (LOCK) { return queue.size(); }
    }

    static int[] itemIds() {
        synchronized (LOCK) { return ids.stream().mapToInt(Integer::intValue).toArray(); }
    }

    static MediaQueueItem itemAt(int index) {
        synchronized (LOCK) { return index >= 0 && index < queue.size() ? queue.get(index) : null; }
    }

    static int itemIdAt(int index) {
        synchronized (LOCK) { return index >= 0 && index < ids.size() ? ids.get(index) : 0; }
    }

    static int indexOfId(int id) {
        synchronized (LOCK) { return ids.indexOf(id); }
    }

    /** RemoteMediaClient.addProgressListener: the position and length every period while an item is loaded. */
    static void addProgressListener(RemoteMediaClient.ProgressListener listener, long period) {
        removeProgressListener(listener);
        Runnable tick = new Runnable() {
            @Override public void run() {
                if (ticks.get(listener) != this) return;
                if (currentItem() != null) listener.onProgressUpdated(position(), streamDuration());
                if (ticks.get(listener) == this) main.postDelayed(this, period);
            }
        };
        ticks.put(listener, tick);
        main.postDelayed(tick, period);
    }

    static void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        Runnable tick = ticks.remove(listener);
        if (tick != null) main.removeCallbacks(tick);
    }

    /** The TV's answer to one command, handed to the app's callback on the main thread. */
    private static final class Answer extends PendingResult<MediaChannelResult> {
        private MediaChannelResult result;
        private ResultCallback<? super MediaChannelResult> callback;
        private boolean canceled;

        void deliver(int code) {
            Status status = new Status(code);
            synchronized (this) {
                result = new MediaChannelResult() {
                    @Override public Status getStatus() { return status; }
                    @Override public MediaError getMediaError() { return null; }
                    @Override public JSONObject getCustomData() { return null; }
                };
                notifyAll();
            }
            if (callback != null && !canceled) callback.onResult(result);
        }

        @Override
        public synchronized MediaChannelResult await() {
            while (result == null) {
                try { wait(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return null; }
            }
            return result;
        }

        @Override
        public synchronized MediaChannelResult await(long time, TimeUnit unit) {
            long end = System.nanoTime() + unit.toNanos(time);
            while (result == null && System.nanoTime() < end) {
                try { TimeUnit.NANOSECONDS.timedWait(this, end - System.nanoTime()); } catch (InterruptedException e) { break; }
            }
            return result;
        }

        @Override public void cancel() { canceled = true; }
        @Override public boolean isCanceled() { return canceled; }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> cb) {
            callback = cb;
            MediaChannelResult done = result;
            if (done != null && !canceled) main.post(() -> cb.onResult(done));
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> cb, long time, TimeUnit unit) {
            setResultCallback(cb);
        }
    }
}
