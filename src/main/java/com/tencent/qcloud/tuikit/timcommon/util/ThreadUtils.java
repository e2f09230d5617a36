package com.tencent.qcloud.tuikit.timcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
