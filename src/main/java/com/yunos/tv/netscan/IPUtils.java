/*
 * Expands a CIDR block into its host addresses as packed ints, shuffles them, and cuts them into
 * lists of at most split addresses each for parallel probing. Invalid input leaves the list null.
 */
package com.yunos.tv.netscan;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 根据传入的ip段 和 分割数 产生ip 列表
 *
 */

public class IPUtils {
    private String TAG = "MyActivity";
    List<List<Integer>> mSubRangeList;

    public IPUtils(String cidrAddr, int split) {
        Log.i(TAG, "cidr = " + cidrAddr + " size = " + split);
        int[] ipRange = enumIPRange(cidrAddr);
        shuffleArray(ipRange);
        mSubRangeList = splitArray(ipRange, split);
    }

    public List<List<Integer>> getSubIpRange() {
        return mSubRangeList;
    }

    /**
     * Fisher-Yates shuffle: each position, starting from the end, swaps with a random position at
     * or before it.
     */
    private void shuffleArray(int[] ar) {
        if (ar == null) {
            return;
        }

        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            if (index == i) {
                // An XOR swap of a slot with itself would set it to zero, so the swap is skipped
                // when index equals i.
                continue;
            }
            // Simple swap
            ar[index] ^= ar[i];
            ar[i] ^= ar[index];
            ar[index] ^= ar[i];
        }

    }

    private List<List<Integer>> splitArray(int[] ipRange, int splitNum) {
        List<List<Integer>> retArray = null;
        if (null == ipRange || splitNum < 0) {
            return null;
        }
        try {
            int len = ipRange.length;
            // Ceiling division: 255 addresses with splitNum 8 give 32 lists, the last one holding
            // 7; splitNum 0 throws ArithmeticException, which is caught below, so the result is
            // null.
            int loopSize = len % splitNum == 0 ? len / splitNum : len / splitNum + 1;
            retArray = new ArrayList<List<Integer>>();
            for (int i = 0; i < loopSize; i++) {
                List<Integer> subIpRange = new ArrayList<Integer>();
                for (int j = i * splitNum, k = 0; k < splitNum && j < ipRange.length; j++, k++) {
                    subIpRange.add(ipRange[j]);
                }
                retArray.add(subIpRange);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            retArray = null;
        }

        return retArray;
    }

    private int[] enumIPRange(String cidrAddress) {
        if (cidrAddress == null) {
            return null;
        }

        String[] cidr = cidrAddress.split("/");
        if (cidr == null || cidr.length != 2) {
            return null;
        }

        String ipv4 = cidr[0];
        if (!NetUtils.isValidIPV4(ipv4)) {
            return null;
        }

        String prefix = cidr[1];
        // A non-numeric prefix throws NumberFormatException to the caller.
        int prefix_num = Integer.parseInt(prefix);
        if (prefix_num <= 0 || prefix_num > 32) {
            return null;
        }

        Log.i(TAG, "ipv4 = " + ipv4 + " prefix = " + prefix);
        int host = NetUtils.inet_aton(ipv4);
        int maxHost = (int) (0xFFFFFFFFL >>> prefix_num);
        int ipmask = (0xFFFFFFFF << (32 - prefix_num));

        host = host & ipmask;
        int[] ipRange = new int[maxHost];

        for (int i = 0; i < maxHost; i++) {
            ipRange[i] = (host + i + 1);
        }

        return ipRange;
    }
}
