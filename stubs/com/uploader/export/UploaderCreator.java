// Stub: stand-in for the maker's file uploader SDK (not served). There is no upload server here: an upload
// copies the file, in chunks with progress, into the dependency's store folder under its biz type
// and reports a file: url to the copy.
package com.uploader.export;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploaderCreator {
    private static IUploaderManager sMgr;

    public static synchronized IUploaderManager get() {
        if (sMgr == null) {
            sMgr = new LocalUploader();
        }
        return sMgr;
    }

    private static class LocalUploader implements IUploaderManager {
        private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
        private final Set<IUploaderTask> mCanceled = Collections.newSetFromMap(new ConcurrentHashMap<>());

        @Override
        public boolean uploadAsync(final IUploaderTask task, final ITaskListener l, Handler handler) {
            if (task == null || l == null) {
                return false;
            }
            final Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
            mCanceled.remove(task);
            h.post(() -> l.onWait(task));
            mWorker.execute(() -> run(task, l, h));
            return true;
        }

        @Override
        public boolean cancelAsync(IUploaderTask task) {
            return task != null && mCanceled.add(task);
        }

        private void run(final IUploaderTask task, final ITaskListener l, Handler h) {
            if (mCanceled.remove(task)) {
                h.post(() -> l.onCancel(task));
                return;
            }
            h.post(() -> l.onStart(task));
            IUploaderDependency dep = UploaderGlobal.getDependency();
            String path = task.getFilePath();
            File src = path == null ? null : new File(path);
            if (dep == null || src == null || !src.isFile()) {
                final TaskError err = new TaskError(dep == null ? "no_dependency" : "file_not_found", path);
                h.post(() -> l.onFailure(task, err));
                return;
            }
            File dir = new File(dep.getStoreDir(), String.valueOf(task.getBizType()));
            final File dst = new File(dir, System.currentTimeMillis() + "_" + src.getName());
            long total = src.length();
            long done = 0;
            boolean ok = false;
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("can't make " + dir);
                }
                try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (mCanceled.remove(task)) {
                            out.close();
                            dst.delete();
                            h.post(() -> l.onCancel(task));
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        final int pct = total > 0 ? (int) (done * 100 / total) : 100;
                        h.post(() -> l.onProgress(task, pct));
                    }
                }
                ok = true;
                final String url = dst.toURI().toString();
                h.post(() -> l.onSuccess(task, () -> url));
            } catch (IOException e) {
                dep.log(6, "Uploader", "upload failed: " + e);
                final TaskError err = new TaskError("io_error", e.toString());
                h.post(() -> l.onFailure(task, err));
            } finally {
                dep.onUploadEnd(task.getBizType(), ok, done);
            }
        }
    }
}
