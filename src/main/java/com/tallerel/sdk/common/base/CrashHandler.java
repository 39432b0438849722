/*
 * Writes an uncaught exception's stack trace to the log file, then passes the exception on to the
 * previous default handler.
 */
package com.tallerel.sdk.common.base;

import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.common.device.StoragePaths;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把堆栈写入日志文件，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so create this handler before installing it as the default, or it
     * would chain to itself.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // writeFile truncates, so the log file holds only the latest crash.
            FileUtil.writeFile(StoragePaths.logFile, trace.toString());
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
