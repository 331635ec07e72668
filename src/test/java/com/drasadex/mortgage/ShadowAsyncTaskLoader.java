/*
 * Counts background loads in flight across all loaders through one static counter. The count rises
 * before the load is handed to AsyncTask's pool, so a queued load is never uncounted. It falls in
 * a finally block, so a load that throws still leaves the count.
 */
package com.drasadex.mortgage;

import android.os.AsyncTask;

import androidx.loader.content.AsyncTaskLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The loaders run their loads on AsyncTask's pool as before, but each load is counted from the
 * moment it is handed over until it has run (its result is then posted to the main looper), so
 * AppStartTest.settle can wait for it. Registered in robolectric.properties.
 */
@Implements(AsyncTaskLoader.class)
public class ShadowAsyncTaskLoader {

    static final AtomicInteger pendingLoads = new AtomicInteger();

    @Implementation
    protected Executor getExecutor() {
        return load -> {
            pendingLoads.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    load.run();
                } finally {
                    pendingLoads.decrementAndGet();
                }
            });
        };
    }
}
