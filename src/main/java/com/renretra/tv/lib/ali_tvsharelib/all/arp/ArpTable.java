/*
 * Looks up a MAC address for an IP by scanning the Linux ARP table text file line by line. A
 * single process-wide instance is managed through the static createInst, getInst and freeInstIf
 * methods. createInst must run before getInst, since both assert on the static field. getMacByIp
 * reads the file, skips its header row, and passes each data row to parseLine, which splits the
 * row on whitespace and takes the IP and MAC columns.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.arp;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ArpTable {
    private static ArpTable mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new ArpTable();
    }

    /**
     * Clears the static field before calling closeObj, so haveInst already reports false during
     * teardown; when no instance exists this does nothing.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            ArpTable bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static ArpTable getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    private ArpTable() {
    }

    private void closeObj() {
    }

    /**
     * Returns the MAC from the first row whose IP column equals ip exactly. Returns an empty
     * string when no row matches or the file can't be opened or read; those errors are only
     * logged. A blank line ends the scan, because the loop stops at the first row that
     * StrUtil.isValidStr rejects.
     */
    public String getMacByIp(String ip) {
        AssertEx.logic(StrUtil.isValidStr(ip));

        String mac = "";

        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(ARP_PATH));

            String line;
            line = br.readLine(); // jump first line
            do {
                line = br.readLine();
                if (! StrUtil.isValidStr(line)) {
                    break;
                }
                ArpItem arpItem = parseLine(line);
                if (arpItem != null && arpItem.ip.equals(ip)) {
                    mac = arpItem.mac;
                }
                if (StrUtil.isValidStr(mac)) {
                    break;
                }
            }
            while (true);
        } catch (FileNotFoundException e) {
            LogEx.e(tag(), e.toString());
        } catch (IOException e) {
            LogEx.e(tag(), e.toString());
        }

        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                LogEx.e(tag(), "close failed: " + e.toString());
            }
        }

        return mac;
    }

    private class ArpItem {
        String ip;
        String mac;

        @Override
        public String toString() {
            return "[" + ip + ";" + mac + "]";
        }
    }

    private ArpItem parseLine(String line) {
        ArpItem arpItem = null;

        final String[] splitted = line.split("\\s+");
        if (splitted.length >= 6) {
            arpItem = new ArpItem();
            arpItem.ip = splitted[0];
            arpItem.mac = splitted[3];
        }

        return arpItem;
    }

    private static final String ARP_PATH = "/proc/net/arp";

}
