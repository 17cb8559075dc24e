/*
 * Serves local media to the TV over HTTP. The constructor binds the port and starts a daemon
 * accept thread, and each accepted socket is handled on its own daemon thread. That thread reads
 * the request line and headers, keeping only Range, then decodes the path and maps it to a file
 * through resolve and ContentTree. serveFile writes the status and headers and, except for HEAD,
 * the requested bytes. Every response closes the connection. stop ends the accept loop by closing
 * the server socket.
 */
package com.yunos.tvhelper.ui.localprojection.mediaserver;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * A small HTTP/1.1 file server for the TV: GET or HEAD of "/<node id>" serves the file of that
 * ContentTree node, and a path that is itself the absolute path of a node's thumbnail (album art)
 * serves that file. Byte ranges are honoured so the TV can seek. Each connection is handled on its own
 * thread.
 */
public class HttpServer {
    private final String TAG = LogEx.tag(this);
    private final ServerSocket mServerSocket;
    private final Thread mAcceptThread;
    /**
     * volatile because stop runs on a different thread from acceptLoop.
     */
    private volatile boolean mStopped = false;

    /** Binds the port at once; a port in use throws IOException. */
    public HttpServer(int port) throws IOException {
        // Port 0 lets the system choose a free port, which getPort then reports.
        mServerSocket = new ServerSocket(port);
        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "lproj-httpserver");
        // A daemon thread, so a server that is never stopped doesn't keep the process alive.
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        mStopped = true;
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private void acceptLoop() {
        while (!mStopped) {
            final Socket socket;
            try {
                socket = mServerSocket.accept();
            } catch (IOException e) {
                // accept throws once stop closes the socket, and that ends the loop. Any other
                // accept failure ends the server as well.
                break;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    handle(socket);
                }
            }, "lproj-httpconn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** The file a request path names, or null. */
    static File resolve(String path) {
        // Example: "/video-item-42" looks up node "video-item-42". "//sdcard/a.jpg" gives id
        // "/sdcard/a.jpg", which has no node but starts with '/', so it is served if some
        // thumbnail url ends with "//sdcard/a.jpg".
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        String id = path.substring(1);
        ContentNode node = ContentTree.getNode(id);
        String fullPath = (node != null) ? node.getFullPath() : null;
        if (fullPath == null && id.startsWith("/") && ContentTree.isThumbnail(id)) {
            fullPath = id;
        }
        if (fullPath == null) {
            return null;
        }
        File file = new File(fullPath);
        // Only an existing regular file is returned; a directory or a missing file gives null and
        // so a 404.
        return file.isFile() ? file : null;
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String rangeHeader = null;
            String line;
            // Headers end at the first empty line. Only the Range header is kept, and a repeated
            // one leaves the last value.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    rangeHeader = line.substring(colon + 1).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            // A request line with fewer than two words, or any method other than GET or HEAD, gets
            // a 405.
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                writeStatus(out, "405 Method Not Allowed");
                return;
            }
            String path = parts[1];
            // The query is cut off before decoding, so an encoded '?' in a file name still
            // survives.
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            // URLDecoder also turns '+' into a space, and a malformed escape throws
            // IllegalArgumentException, which the IOException catch does not handle.
            path = URLDecoder.decode(path, "UTF-8");
            File file = resolve(path);
            if (file == null) {
                LogEx.w(TAG, "not found: " + path);
                writeStatus(out, "404 Not Found");
                return;
            }
            serveFile(out, file, rangeHeader, "HEAD".equals(parts[0]));
        } catch (SocketException e) {
            // the peer went away
        } catch (IOException e) {
            LogEx.w(TAG, "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes("UTF-8"));
        out.flush();
    }

    private void serveFile(OutputStream out, File file, String range, boolean headOnly)
            throws IOException {
        long total = file.length();
        long start = 0;
        // For an empty file, end starts at -1, so a full response has length 0.
        long end = total - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // bytes=-N means the last N bytes: a 1000-byte file with -100 gives start 900
                    // and end 999. Asking for more than the file holds clamps start to 0.
                    start = Math.max(0, total - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    // bytes=200- keeps end at total-1. bytes=200-5000 on a 1000-byte file clips
                    // end to 999.
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                // A value that doesn't parse, such as a list of ranges, falls back to the whole
                // file with a 200.
                partial = false;
            }
            // Example: bytes=1500- on a 1000-byte file gives start 1500, which is past end 999, so
            // the reply is a 416 that names the total size.
            if (partial && start > end) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                return;
            }
        }
        // Both ends are inclusive, so bytes=0-99 gives 100.
        long length = end - start + 1;
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(mimeType(file.getName())).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Content-Length: ").append(length).append("\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(start).append('-').append(end)
                    .append('/').append(total).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (!headOnly) {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(start);
                // Reads in 16 KB pieces and never past the range. A file that turns out shorter
                // ends the loop early, leaving the body shorter than Content-Length.
                byte[] buf = new byte[16 * 1024];
                long remaining = length;
                while (remaining > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
                    if (n <= 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    remaining -= n;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    static String mimeType(String name) {
        // Locale.US keeps the lowercasing independent of the device locale, so ".JPG" always
        // matches. Only the extension is looked at, and any unknown extension gives
        // application/octet-stream.
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".bmp")) return "image/bmp";
        if (lower.endsWith(".mp4") || lower.endsWith(".m4v")) return "video/mp4";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        if (lower.endsWith(".mkv")) return "video/x-matroska";
        if (lower.endsWith(".avi")) return "video/x-msvideo";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".m4a") || lower.endsWith(".aac")) return "audio/aac";
        if (lower.endsWith(".wav")) return "audio/x-wav";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".flac")) return "audio/flac";
        return "application/octet-stream";
    }
}
