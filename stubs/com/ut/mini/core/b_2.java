// Stub: stand-in for the maker's UT analytics SDK (not served; the name is the SDK's own): the
// record store. Keeps the latest records in memory and appends each to ut_records.log in the
// app's files folder once a context is known.
package com.ut.mini.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class b_2 {
    private static final int MAX_IN_MEMORY = 200;
    private static final b_2 sInst = new b_2();

    private final LinkedList<String> mRecords = new LinkedList<>();
    private File mFile;

    public static b_2 a() {
        return sInst;
    }

    public synchronized void setContext(Context ctx) {
        if (ctx != null && ctx.getFilesDir() != null) {
            mFile = new File(ctx.getFilesDir(), "ut_records.log");
        }
    }

    /**
     * Stores one record; priority is kept with it.
     */
    public synchronized void a(String record, String priority) {
        if (record == null || record.isEmpty()) {
            return;
        }
        String line = priority + "|" + record;
        mRecords.add(line);
        while (mRecords.size() > MAX_IN_MEMORY) {
            mRecords.removeFirst();
        }
        if (mFile != null) {
            try (FileOutputStream out = new FileOutputStream(mFile, true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                mFile = null;
            }
        }
    }

    public synchronized List<String> records() {
        return new ArrayList<>(mRecords);
    }
}
