/*
 * Times each message the main Looper dispatches by pairing the start and end lines it prints. At a
 * start line it records the uptime and starts LogMonitor. At the matching end line it stops
 * LogMonitor and compares the elapsed time with the two thresholds. A message over a threshold is
 * written as one Base64 stack-trace JSON log line through HetLogWriterImpl.
 */
package com.calsalio.log.block;

import android.os.SystemClock;
import android.util.Printer;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.Base64Util;
import com.calsalio.log.utils.GsonUtil;

/**
 * 类说明：主线程 Looper 的消息日志打印器（Looper.setMessageLogging）
 * 根据每条消息开始、结束的日志计算处理耗时，超过卡顿阈值记为 block_log，超过 ANR 阈值记为 anr_log。
 * recordFrame 表示是否同时记录掉帧。
 */
public class AppPrinter implements Printer {

    /**
     * Both thresholds are in milliseconds, measured against SystemClock.uptimeMillis, which
     * excludes deep sleep.
     */
    private final int blockDuration;
    private final int anrDuration;
    private boolean recordFrame;
    private long mStartTime;

    public AppPrinter(int blockDuration, int anrDuration) {
        this.blockDuration = blockDuration;
        this.anrDuration = anrDuration;
    }

    public void setRecordFrame(boolean recordFrame) {
        this.recordFrame = recordFrame;
    }

    public boolean getRecordFrame() {
        return recordFrame;
    }

    @Override
    public void println(String x) {
        if (x == null) {
            return;
        }
        // The Looper prints one line starting ">>>>> Dispatching" before each message and one
        // starting "<<<<< Finished" after it; other lines are ignored.
        if (x.startsWith(">>>>> Dispatching")) {
            mStartTime = SystemClock.uptimeMillis();
            LogMonitor.start();
        } else if (x.startsWith("<<<<< Finished")) {
            LogMonitor.stop();
            long duration = SystemClock.uptimeMillis() - mStartTime;
            // ANR is checked first, so with block 3000 and anr 5000 a 6000 ms message is logged
            // once as ANR_LOG, and a 4000 ms one as BLOCK_LOG.
            if (duration > anrDuration) {
                saveBlock("ANR", "ANR " + duration + "ms", LogConstant.ANR_LOG);
            } else if (duration > blockDuration) {
                saveBlock("Block", "Block " + duration + "ms", LogConstant.BLOCK_LOG);
            }
        }
    }

    private void saveBlock(String tp, String name, String fileType) {
        StringBuilder stackTrace = LogMonitor.getStackTrace();
        // Nothing is written before logging is initialised or when LogMonitor captured no stack.
        if (!HetLogRecord.isInitSuccess || stackTrace == null) {
            return;
        }
        HetLogBean logBean = HetLogWriterImpl.getInstance().getBaseHetLogBean();
        logBean.setName(name);
        logBean.setTag(Logc.getTag());
        logBean.setTp(tp);
        logBean.setChannelId(StatisticManager.mChannelId + "");
        logBean.setException(Base64Util.encodeData(stackTrace.toString()));
        HetLogWriterImpl.getInstance().writeCrashAndWarnLog(GsonUtil.getInstance().toJson(logBean), fileType);
    }
}
