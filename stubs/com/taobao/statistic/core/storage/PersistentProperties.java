// Stub: stand-in for the maker's TBS statistic SDK (not served): a properties file that is read
// on reload and written on commit.
package com.taobao.statistic.core.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class PersistentProperties {
    private final File mFile;
    private final Properties mProps = new Properties();

    public PersistentProperties(File file) {
        mFile = file;
        reload();
    }

    public synchronized void reload() {
        mProps.clear();
        if (mFile.isFile()) {
            try (FileInputStream in = new FileInputStream(mFile)) {
                mProps.load(in);
            } catch (IOException e) {
                mProps.clear();
            }
        }
    }

    public synchronized HashMap<String, ?> getAll() {
        HashMap<String, String> all = new HashMap<>();
        for (String key : mProps.stringPropertyNames()) {
            all.put(key, mProps.getProperty(key));
        }
        return all;
    }

    public synchronized void putLong(String key, long value) {
        mProps.setProperty(key, String.valueOf(value));
    }

    public synchronized void remove(String key) {
        mProps.remove(key);
    }

    public synchronized void clear() {
        mProps.clear();
    }

    public synchronized boolean commit() {
        File dir = mFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mProps.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
