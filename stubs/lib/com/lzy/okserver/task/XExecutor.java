// Stand-in for OkServer (com.lzy.net:okserver), written for this project: the download thread
// pool; waiting jobs run by priority (higher first), and listeners hear when all jobs have ended.
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This stub offers only the all-tasks-ended listener, while OkServer's XExecutor also has a
 * per-task OnTaskEndListener, which is called with each Runnable when it ends.
 */
public class XExecutor extends ThreadPoolExecutor {

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }

    private final List<OnAllTaskEndListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger pending = new AtomicInteger();
    private final AtomicLong sequence = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public XExecutor(int threads) {
        super(threads, threads, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
        setThreadFactory(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "OkDownload-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void execute(Runnable command) {
        execute(command, 0);
    }

    /** Runs command; among jobs still waiting, a higher priority runs first, then first come. */
    public void execute(Runnable command, int priority) {
        pending.incrementAndGet();
        super.execute(command instanceof Job ? command : new Job(command, priority, sequence.getAndIncrement()));
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (pending.decrementAndGet() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pending.get() != 0) return;
                    for (OnAllTaskEndListener l : listeners) l.onAllTaskEnd();
                }
            });
        }
    }

    private static final class Job implements Runnable, Comparable<Job> {
        final Runnable command;
        final int priority;
        final long seq;

        Job(Runnable command, int priority, long seq) {
            this.command = command;
            this.priority = priority;
            this.seq = seq;
        }

        @Override
        public void run() {
            command.run();
        }

        @Override
        public int compareTo(Job o) {
            if (priority != o.priority) return priority > o.priority ? -1 : 1;
            return Long.compare(seq, o.seq);
        }
    }
}
