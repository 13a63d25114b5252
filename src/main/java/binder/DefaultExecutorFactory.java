/*
 * Builds fixed-size thread pools for ExecutorFactory. The single-thread variant is simply a pool
 * of size 1.
 */
package binder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {
    @Override
    public final ExecutorService newSingleExecutor(ThreadFactory threadFactory, int mode) {
        return newExecutor(1, threadFactory, mode);
    }

    @Override
    public final ExecutorService newExecutor(int poolSize, ThreadFactory threadFactory, int mode) {
        // Core and maximum sizes are both poolSize, and the queue is unbounded. Extra tasks
        // therefore wait in the queue instead of starting new threads or being rejected.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // Core threads may also exit after 60 idle seconds, so an idle pool eventually holds no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor setters, so callers cannot resize or
        // reconfigure the pool.
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
