package anetwork.channel.util;

import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

import mtopsdk.common.util.TBSdkLog;

/**
 * 网络请求过程中使用Pair的方式读取数据，需要进行大量的byte[]的创建和回收操作，造成很大的内存开销，增加垃圾回收任务。byte[]池维护了一系列已分配的byte[]，通过重复利用分配的byte[]，可以有效减轻网络请求对内存开销的影响。
 */
public class ByteArrayPool {
    private static final String TAG = "ANet.ByteArrayPool";

    /**
     * The max size of byte[]s allowed in the pool. 目前控制512k，总池逻辑大小，只控制pool中byte[]的逻辑大小
     */
    public static final int MAX_POOL_SIZE = 512 * 1024;

    private static Random            random         = new Random();

    /**
     * This holds the byte[]s. By default the TreeSet sorts the byte[]s by size. 这里对byte[]进行排序，便于从中找到大于且最接近所需byte[]起始大小的byte[]，从而最大限度的节省资源
     */

    private TreeSet<ByteArray>       byteArrayPool  = new TreeSet<ByteArray>();
    /**
     * Use to compare elements in the pool.
     */
    private ByteArray                std            = new ByteArray(null);
    /**
     * The total size of the byte[]s held onto by the pool.
     */
    private int                      totalSize      = 0;
    /**
     * The total size of reused byte[]s.
     */
    private long                     reusedSize     = 0;

    /**
     * Lazily created singleton holder.
     */
    static class SingleInstance {
        static ByteArrayPool instance = new ByteArrayPool();
    }

    /**
     * One pool per process, created on first use through the holder class.
     */
    public static ByteArrayPool getInstance() {
        return SingleInstance.instance;
    }


    /**
     * byte[]存进来，可能超过最大容量时，实现随机移除存在的byte[]的策略
     *
     * @param byteArray
     */
    public synchronized void add(ByteArray byteArray) {
        totalSize += byteArray.length;

        byteArrayPool.add(byteArray);
        // Evicts from a random end of the size-ordered set, smallest or largest, until the total
        // fits again. The array just added can be evicted as well. Example: 500 KB held plus a 64
        // KB array gives 564 KB, which is above 524288 bytes, so at least one array is dropped.
        while (totalSize > MAX_POOL_SIZE) {
            ByteArray deletedItem;
            if (random.nextBoolean()) {
                deletedItem = byteArrayPool.pollFirst();
            } else {
                deletedItem = byteArrayPool.pollLast();
            }
            totalSize -= deletedItem.length;
        }
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            TBSdkLog.d(TAG, "totalSize: " + totalSize);
        }
    }

    /**
     * 获取所需byte[]，获取的是记录中大于且接近，但实际长度与所需byte[]长度一致
     *
     * @param len
     * @return 所需byte[]
     */
    public synchronized ByteArray retrieve(int len) {
        ByteArray ret = null;
        // std is a single search key that is changed on every lookup; the method lock stops
        // concurrent callers from overwriting it mid-search.
        std.length = len;
        //找到长度不小于len且最接近len的byte[]
        ret = byteArrayPool.ceiling(std);

        if (ret == null) {
            // No byte[] with the desired capacity.
            ret = new ByteArray(len);
        } else {

            // The whole reused buffer is zeroed, so no bytes from its previous use are handed out.
            Arrays.fill(ret.bytes, (byte) 0);

            //返回长度为实际所需长度，而不是byte[] pool中存的byte[].length
            ret.dataLength = len;
            byteArrayPool.remove(ret);
            totalSize -= ret.length;
            // Counts the requested length, not the capacity that was held in the pool.
            reusedSize += ret.dataLength;
            if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
                TBSdkLog.d(TAG, "totalSize: " + totalSize + " reusedSize: " + reusedSize);
            }
        }
        return ret;
    }
}
