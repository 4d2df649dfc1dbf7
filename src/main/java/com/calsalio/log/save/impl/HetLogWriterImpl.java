/*
 * Picks the file each log type is appended to, rotating when the upload service takes it away.
 * createLogFilePath keeps one current path per type and checks it on every call. A path that
 * existed once and is now gone is retired, and a new file name is generated and created at once. A
 * name is never handed out twice in a process, so a rotated file cannot clash with an earlier one.
 * The synchronized method and the three sets are the shared state between writer threads.
 */
package com.calsalio.log.save.impl;

import android.text.TextUtils;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.save.BaseSaver;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 类说明：日志写入实现
 * 每种日志写在 根目录/HetLog/类型/ 下，文件名为 类型_创建时间.txt。
 * 同一类型的日志一直追加到当前文件，直到上传服务把它移走，之后再新建文件，
 * 因此上传时不会覆盖上传目录里同名的旧文件。
 */
public class HetLogWriterImpl extends BaseSaver {

    private static HetLogWriterImpl mInstance;

    /** 每种类型当前写入的文件 */
    private final HashMap<String, String> mCurrentPaths = new HashMap<>();
    /** 已经确认在磁盘上存在过的文件 */
    private final HashSet<String> mCreatedPaths = new HashSet<>();
    /** 用过的文件名，新文件不再使用 */
    private final HashSet<String> mUsedPaths = new HashSet<>();

    private HetLogWriterImpl() {
        super();
    }

    public static HetLogWriterImpl getInstance() {
        // Double-checked creation; only the first caller builds the instance.
        if (mInstance == null) {
            synchronized (HetLogWriterImpl.class) {
                if (mInstance == null) {
                    mInstance = new HetLogWriterImpl();
                }
            }
        }
        // 在 HetLogRecord.init 之前创建的实例没有 context，初始化后补上
        if (mInstance.mContext == null) {
            mInstance.mContext = HetLogRecord.getInstance().mContext == null
                    ? null : HetLogRecord.getInstance().getApplicationContext();
        }
        return mInstance;
    }

    /**
     * 崩溃、卡顿、掉帧、异常日志，一条 json 一行
     */
    public void writeCrashAndWarnLog(String message, String fileType) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The newline keeps one JSON record per line, so a reader can split a file by lines.
        writeLog(message + "\n", fileType);
    }

    @Override
    public synchronized String createLogFilePath(String fileType) {
        String root = HetLogRecord.getInstance().getLogROOTPath();
        if (TextUtils.isEmpty(root) || TextUtils.isEmpty(fileType)) {
            // An empty path is returned when there is no root directory or no type.
            return "";
        }
        String path = mCurrentPaths.get(fileType);
        if (path != null && !path.startsWith(root + "/")) {
            // 日志目录被 setLogDir 改过
            path = null;
        }
        if (path != null) {
            File file = new File(path);
            // Seeing the file on disk marks it as created, so its later absence can only mean it
            // was moved.
            if (file.exists()) {
                mCreatedPaths.add(path);
            } else if (mCreatedPaths.contains(path)) {
                // 文件写过之后被上传服务移走了，换一个新文件
                path = null;
            }
            // 文件没能建出、写入还在线程池中排队时继续使用同一个文件
        }
        if (path == null) {
            String folder = root + "/HetLog/" + fileType;
            String time;
            // The shared formatter is guarded so that two threads cannot format with it at once.
            synchronized (yyyy_MM_dd_HH_mm_ss) {
                time = yyyy_MM_dd_HH_mm_ss.format(new Date());
            }
            path = folder + "/" + fileType + "_" + time + ".txt";
            // 同一秒内轮换时避免与刚上传的文件重名
            int index = 1;
            // Adds a counter until the name is new; if type_T.txt exists or was used, type_T_1.txt
            // is tried, then type_T_2.txt.
            while (new File(path).exists() || mUsedPaths.contains(path)) {
                path = folder + "/" + fileType + "_" + time + "_" + index++ + ".txt";
            }
            mUsedPaths.add(path);
            mCurrentPaths.put(fileType, path);
            // 新文件立即建出，之后它不在磁盘上就说明已被上传服务移走，不会再用这个文件名
            try {
                new File(folder).mkdirs();
                // Creation failure is only printed; the path is still returned and stays current
                // until the file shows up.
                if (new File(path).createNewFile()) {
                    mCreatedPaths.add(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
