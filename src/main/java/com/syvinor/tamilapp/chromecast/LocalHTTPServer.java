/*
 * Runs a small HTTP file server for cast receivers. start() opens a socket on a free port and runs
 * an accept loop on a cached thread pool; each accepted connection gets its own pool thread that
 * answers one request and closes. addFile() puts a name-to-file entry in a concurrent map that the
 * handlers read, and it only works after start(). stop() clears the map, closes the socket so the
 * blocked accept() throws, and shuts down the pool. The request's byte range decides both the
 * status line and the position from which the opener streams.
 */
package com.syvinor.tamilapp.chromecast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

/**
 * Serves files of this device to a cast device on the same network. Each file is registered
 * under a name and read through the given opener (downloaded videos are stored encrypted, so the
 * opener decrypts). GET and HEAD are answered, with a single byte range as cast receivers send
 * when they seek.
 */
public class LocalHTTPServer {

    private static final String TAG = "LocalHTTPServer";
    /**
     * matches() must cover the whole header, so a multi-range value such as "bytes=0-1,5-6" does
     * not match and the whole file is sent with 200. Either number may be empty.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * Opens a file's plain content from the given byte position.
     */
    public interface StreamOpener {
        /**
         * The stream must begin at the plain-content byte given by position, because handle()
         * writes its bytes straight after the headers.
         */
        InputStream open(File file, long position) throws IOException;
    }

    private final StreamOpener mOpener;
    /**
     * Concurrent because addFile runs on the caller's thread while handlers read the map on pool
     * threads.
     */
    private final Map<String, File> mFiles = new ConcurrentHashMap<>();
    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;
    /**
     * Volatile so that the accept-loop thread sees stop() clear the flag.
     */
    private volatile boolean mRunning;

    public LocalHTTPServer(StreamOpener opener) {
        mOpener = opener;
    }

    /**
     * Listens on a free port of every interface. Calling it again while running does nothing.
     */
    public synchronized void start() throws IOException {
        if (mRunning) {
            return;
        }
        // Port 0 lets the system pick a free port; the chosen port is read back with getLocalPort.
        mServerSocket = new ServerSocket(0);
        mExecutor = Executors.newCachedThreadPool();
        mRunning = true;
        // The accept loop occupies one pool thread for as long as the server runs.
        mExecutor.execute(this::acceptLoop);
        Logger.log(TAG, "started on port " + mServerSocket.getLocalPort());
    }

    /**
     * Registers a file and returns its address on this device's network address.
     */
    public String addFile(String name, File file) throws IOException {
        if (!mRunning) {
            throw new IOException("server not started");
        }
        // A name that is already registered now points to the new file.
        mFiles.put(name, file);
        // URLEncoder turns a space into '+', and URLDecoder in handle() turns it back, so the name
        // round-trips.
        return "http://" + getLocalIpAddress() + ":" + mServerSocket.getLocalPort() + "/"
                + URLEncoder.encode(name, "UTF-8");
    }

    public synchronized void stop() {
        // Cleared first so that the exception from the closed socket ends the accept loop without
        // being logged.
        mRunning = false;
        mFiles.clear();
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Logger.log(TAG, "stop " + e.getLocalizedMessage());
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mServerSocket = null;
        mExecutor = null;
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                final Socket socket = mServerSocket.accept();
                mExecutor.execute(() -> handle(socket));
            } catch (Exception e) {
                // Accept errors while running are logged and the loop keeps accepting.
                if (mRunning) {
                    Logger.log(TAG, "accept " + e.getLocalizedMessage());
                }
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            // ISO-8859-1 maps every byte to one char, so request lines decode without errors.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String rangeHeader = null;
            String line;
            // Headers are read up to the blank line; only Range is kept, and a later one replaces
            // an earlier one.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    rangeHeader = line.substring(colon + 1).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                writeStatus(out, "405 Method Not Allowed", 0, null);
                return;
            }
            String path = parts[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            // A malformed %-escape throws IllegalArgumentException, which the catch below handles
            // by closing without a reply.
            String name = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
            File file = mFiles.get(name);
            if (file == null || !file.exists()) {
                writeStatus(out, "404 Not Found", 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            // A zero-length file gives end -1, so it always gets 416.
            long end = length - 1;
            boolean partial = false;
            if (rangeHeader != null) {
                Matcher m = RANGE.matcher(rangeHeader);
                if (m.matches()) {
                    partial = true;
                    if (!m.group(1).isEmpty()) {
                        // A number too large for long throws NumberFormatException, an
                        // IllegalArgumentException, which is caught below.
                        start = Long.parseLong(m.group(1));
                        if (!m.group(2).isEmpty()) {
                            // The end is held to the last byte: for a 1000-byte file,
                            // "bytes=500-2000" serves 500-999, 500 bytes.
                            end = Math.min(end, Long.parseLong(m.group(2)));
                        }
                    } else if (!m.group(2).isEmpty()) {
                        // A suffix range: the last n bytes.
                        start = Math.max(0, length - Long.parseLong(m.group(2)));
                    }
                }
            }
            // For example, "bytes=1000-" on a 1000-byte file starts past the end and gets 416,
            // with the full length in Content-Range.
            if (start > end || start >= length) {
                writeStatus(out, "416 Range Not Satisfiable", 0, "Content-Range: bytes */" + length + "\r\n");
                return;
            }
            long count = end - start + 1;
            String extra = "Accept-Ranges: bytes\r\nContent-Type: " + contentType(name) + "\r\n"
                    + (partial ? "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "");
            writeStatus(out, partial ? "206 Partial Content" : "200 OK", count, extra);
            // HEAD gets the same headers as GET but no body.
            if (parts[0].equals("HEAD")) {
                out.flush();
                return;
            }
            try (InputStream in = mOpener.open(file, start)) {
                byte[] buffer = new byte[16 * 1024];
                long left = count;
                while (left > 0) {
                    // At most left bytes are read, so no more than Content-Length is sent; the min
                    // also keeps the int cast in range.
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            out.flush();
        } catch (IOException | IllegalArgumentException e) {
            // A receiver that closes the connection while seeking ends up here.
            Logger.log(TAG, "handle " + e.getLocalizedMessage());
        }
    }

    private static void writeStatus(OutputStream out, String status, long contentLength, String extraHeaders) throws IOException {
        // Connection: close tells the receiver that each socket carries one request, matching the
        // close in handle().
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Length: " + contentLength + "\r\n"
                + "Connection: close\r\n"
                + (extraHeaders != null ? extraHeaders : "")
                + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String contentType(String name) {
        // Locale.ENGLISH keeps lower-casing independent of the device language.
        String lower = name.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".m3u8")) {
            // The HLS playlist type for .m3u8; every other name is sent as MP4.
            return "application/x-mpegURL";
        }
        return "video/mp4";
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; the loopback when
     * there is none.
     */
    private static String getLocalIpAddress() {
        // Any error while listing interfaces falls back to the loopback address.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; the interface order decides which IPv4 address
                    // wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "getLocalIpAddress " + e.getLocalizedMessage());
        }
        return "127.0.0.1";
    }
}
