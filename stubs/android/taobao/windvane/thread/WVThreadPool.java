/*
 * Stand-in for WindVane's worker pool (maker's SDK): a small fixed thread pool.
 */
package android.taobao.windvane.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WVThreadPool {
    private static final WVThreadPool sInst = new WVThreadPool();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    public static WVThreadPool getInstance() {
        return sInst;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
