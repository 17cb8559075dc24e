// Stub: stand-in for the maker's TBS statistic SDK (not served): packs the record files named in
// the upload list into one payload and deletes them once it is sent.
package com.taobao.statistic.module.record;

import com.taobao.statistic.core.StatConfig;
import com.taobao.statistic.core.UploadParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordManager {
    private static final int MAX_PACKAGE_BYTES = 64 * 1024;

    private final StatConfig mConfig;
    private final UploadParams mParams;

    public static class RecordPackage {
        private final byte[] mData;
        private final List<String> mHandlers;

        RecordPackage(byte[] data, List<String> handlers) {
            mData = data;
            mHandlers = handlers;
        }

        public byte[] getData() {
            return mData;
        }

        public List<String> getHandlers() {
            return mHandlers;
        }
    }

    public RecordManager(StatConfig config, UploadParams params) {
        mConfig = config;
        mParams = params;
    }

    /**
     * Null when none of the named record files is left. With onlyListed false every record file
     * of the folder is taken.
     */
    public RecordPackage buildPackage(boolean onlyListed, List<String> names) {
        File dir = mConfig.getRecordDir();
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> taken = new ArrayList<>();
        for (File f : files) {
            if (!f.isFile() || (onlyListed && (names == null || !names.contains(f.getName())))) {
                continue;
            }
            if (out.size() > 0 && out.size() + f.length() > MAX_PACKAGE_BYTES) {
                break;
            }
            try (FileInputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                taken.add(f.getName());
            } catch (IOException e) {
                // an unreadable record stays for a later package
            }
        }
        return taken.isEmpty() ? null : new RecordPackage(out.toByteArray(), taken);
    }

    public void releasePackage(RecordPackage pkg) {
        if (pkg == null || pkg.getHandlers() == null) {
            return;
        }
        for (String name : pkg.getHandlers()) {
            new File(mConfig.getRecordDir(), name).delete();
        }
    }
}
