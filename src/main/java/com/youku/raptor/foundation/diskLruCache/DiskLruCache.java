/*
 * Keeps each key's values as files in one directory and tracks their total size in memory. open
 * creates the cache and load rebuilds the index from files already there. An Editor writes to tmp
 * files until commitEdit renames them into place, and get returns a Snapshot of open streams.
 * Every commit and flush trims least recently used entries until size fits maxSize. get, edit,
 * remove and flush throw once the cache is closed.
 */
package com.youku.raptor.foundation.diskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one directory. Each key holds valueCount values stored as
 * files "key.0", "key.1"...; writes go to ".tmp" files and become visible on commit. When the
 * total size passes maxSize the least recently used entries are removed. Entries found in the
 * directory at open time are ordered by their files' modification time. Keys must be valid file
 * names.
 */
public final class DiskLruCache implements Closeable {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * An access-ordered map (third argument true), so iteration starts at the least recently used
     * key. Each value is the total byte length of that key's files.
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    /**
     * Always the sum of the map's values; load, commit, remove, trim and delete keep the two in
     * step.
     */
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        // An existing directory is used as it is; one that cannot be made stops open with an
        // IOException.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.load();
        return cache;
    }

    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Oldest files come first, so keys enter the map in order of their oldest file and the
        // stalest entries are the first to be trimmed.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            String name = f.getName();
            // A leftover tmp file comes from an edit that never committed, so it is deleted rather
            // than indexed.
            if (name.endsWith(".tmp")) {
                f.delete();
                continue;
            }
            // The key is everything before the last dot, so "a.b.0" gives key "a.b". Names with no
            // dot or a leading dot are skipped.
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String key = name.substring(0, dot);
            // Each value file of a key reaches this line, and containsKey keeps the key from being
            // counted twice. Keys missing any value file are left out, and nothing is trimmed
            // during load.
            if (!entries.containsKey(key) && complete(key)) {
                long len = entryLength(key);
                entries.put(key, len);
                size += len;
            }
        }
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private boolean complete(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!file(key, i).exists()) {
                return false;
            }
        }
        return true;
    }

    private long entryLength(String key) {
        long len = 0;
        for (int i = 0; i < valueCount; i++) {
            len += file(key, i).length();
        }
        return len;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        // Looking the key up also marks it most recently used.
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(file(key, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        // Files are deleted even for an unknown key; the result says only whether the key was
        // indexed.
        Long len = entries.remove(key);
        for (int i = 0; i < valueCount; i++) {
            file(key, i).delete();
        }
        if (len != null) {
            size -= len;
            return true;
        }
        return false;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // Writes nothing; it only trims the index and files back under maxSize.
        trimToSize();
    }

    @Override
    public synchronized void close() throws IOException {
        // Only sets the flag. Open snapshots keep reading, and edits that commit afterwards are
        // discarded.
        closed = true;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        // Closing first makes get, edit, remove and flush fail while the files are deleted.
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        directory.delete();
        synchronized (this) {
            entries.clear();
            size = 0;
        }
    }

    /**
     * With maxSize 100 and A (60) older than B (50), a size of 110 removes A's files and leaves
     * 50.
     */
    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            for (int i = 0; i < valueCount; i++) {
                file(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            it.remove();
        }
    }

    private synchronized void commitEdit(String key, boolean success) {
        List<File> tmps = new ArrayList<File>();
        for (int i = 0; i < valueCount; i++) {
            tmps.add(new File(directory, key + "." + i + ".tmp"));
        }
        boolean allWritten = true;
        for (File t : tmps) {
            allWritten &= t.exists();
        }
        // An abort, any value left unwritten, or a closed cache discards all tmp files and keeps
        // the old values as they were.
        if (!success || !allWritten || closed) {
            for (File t : tmps) {
                t.delete();
            }
            return;
        }
        Long old = entries.get(key);
        if (old != null) {
            size -= old;
        }
        for (int i = 0; i < valueCount; i++) {
            File dst = file(key, i);
            dst.delete();
            tmps.get(i).renameTo(dst);
        }
        // The length is measured from the files on disk, so the index matches what was actually
        // renamed.
        long len = entryLength(key);
        entries.put(key, len);
        size += len;
        // Trimming runs from the oldest entry, so an entry that alone is larger than maxSize is
        // itself removed last.
        trimToSize();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The values of one entry as it was when read. */
    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** Writes new values of one entry; nothing shows until commit. */
    public final class Editor {
        private final String key;
        /**
         * Makes commit and abort one-shot; a second call of either does nothing.
         */
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Each call opens a new stream that overwrites the tmp file from the start.
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                commitEdit(key, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                commitEdit(key, false);
            }
        }
    }
}
