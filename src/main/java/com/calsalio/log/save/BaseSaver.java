/*
 * Base for log writers that append text to per-type files on a pool of four threads; subclasses
 * supply createLogFilePath to turn a file type into a path. writeLog and writePageLog queue a
 * WriteRunnable that reads the whole file, appends the message and rewrites it under the BaseSaver
 * class lock. writePageCompleteLog queues a ReadWriteRunnable that builds a section from one file,
 * deletes that file and appends the section to another. getBaseHetLogBean fills the shared device
 * and app fields of a record from the application context taken at construction.
 */
package com.calsalio.log.save;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseSaver implements ISave{
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss= new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Each saver instance owns its own four-thread pool, so queued tasks can run at the same time.
     */
    public ExecutorService mThreadPool = Executors.newFixedThreadPool(4);

    protected Context mContext;
    private String logMessage;

    public BaseSaver() {
        // The context is read once; if HetLogRecord has none yet, mContext stays null for this
        // instance and getBaseHetLogBean returns bare beans.
        mContext=HetLogRecord.getInstance().getApplicationContext();
    }

    public HetLogBean getBaseHetLogBean(){
        if(mContext==null){
            return  new HetLogBean();
        }
        HetLogBean logbean=new HetLogBean();
        logbean.setImei(HetLogAndroidDeviceUtil.getDeviceId(mContext));
        logbean.setTime(System.currentTimeMillis());
        logbean.setAppversion(HetLogAndroidDeviceUtil.getVersionName(mContext));
        logbean.setBundleId(HetLogAndroidDeviceUtil.getPackageName(mContext));
        logbean.setDevice(HetLogAndroidDeviceUtil.getModel());
        logbean.setSystem(HetLogAndroidDeviceUtil.getOSVersion());
        // Comes from StatisticManager's static field, which is an empty string until
        // StatisticManager.init stores an app id.
        logbean.setAppId(StatisticManager.mAppId);
        logbean.setPlatform("Android");
        return  logbean;
    }

    @Override
    public void writeLog(String message,String fileType) {
        // The path is resolved on the caller's thread. The shared logMessage field is replaced
        // only when the path is non-empty, and a task is queued only when that field is non-empty.
        String writePath =  createLogFilePath(fileType);
        if(!TextUtils.isEmpty(writePath)){
            logMessage = message;
        }
        if(!TextUtils.isEmpty(logMessage)) {
            mThreadPool.execute(new WriteRunnable(writePath ,logMessage));
        }
    }

    @Override
    public void writePageLog(String message, String fileType) {
        String writePath =  createLogFilePath(fileType);
        if(!TextUtils.isEmpty(writePath)){
            logMessage = message;
        }
        if(!TextUtils.isEmpty(logMessage)) {
            mThreadPool.execute(new WriteRunnable(writePath ,logMessage));
        }
    }

    @Override
    public void writePageCompleteLog(String startLine, String endLine, String inFileType,String outFileType) {
        // Both paths are resolved before queuing, and neither is checked for emptiness here.
        String writePathIn = createLogFilePath(inFileType);
        String writePathOut = createLogFilePath(outFileType);
        mThreadPool.execute(new ReadWriteRunnable(startLine ,endLine ,writePathIn ,writePathOut));
    }

    /**
     * 根据文件类型创建文件路径
     * @param fileType
     * @return
     */
    public abstract String createLogFilePath(String fileType);

    /**
     * 类说明：子线程写入
     */
    class WriteRunnable implements Runnable{
        String message="";
        String path="";

        public WriteRunnable( String path,String msg){
            message = msg;
            this.path = path;
        }

        @Override
        public void run() {
            try {
                // Locking on the class rather than the instance serializes the read-append-write
                // across every saver instance and pool thread, so two appends to one file cannot
                // overwrite each other's text.
                synchronized (BaseSaver.class) {
                    // The entire file is held in memory and rewritten on every append, so the cost
                    // grows with file size.
                    StringBuilder oldStr= ReadWriteUtils.readFile(path);
                    oldStr.append(message);
                    message = oldStr.toString();
                    ReadWriteUtils.writeToFile(path,message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

    class ReadWriteRunnable implements Runnable{
        String start;
        String end;
        String message ="";
        String pathOut = "";
        String pathIn = "";

        public ReadWriteRunnable( String start,String end,String pathIn ,String pathOut){
            this.start = start;
            this.end = end;
            this.pathIn = pathIn;
            this.pathOut = pathOut;
        }

        @Override
        public void run() {
            try {
                StringBuilder oldStr= ReadWriteUtils.readFile(pathOut);
                // The new section is built from the input file using the start and end lines. The
                // input file is then deleted before the output file is written.
                StringBuilder newStr = ReadWriteUtils.readFileAndAppend(start,end,pathIn);
                HetLogFileUtil.deleteFile(new File(pathIn));
                // A separating newline is added only when the output already has text, e.g. old
                // "A" and new "B" give "A\nB".
                if(!TextUtils.isEmpty(oldStr))
                    newStr = newStr.insert(0,"\n");
                oldStr.append(newStr.toString());
                message = oldStr.toString();
                if(message !=null ){
                    int lastIndex = message.lastIndexOf("\n");
                    // Drops one trailing newline, e.g. "A\nB\n" becomes "A\nB". For an empty
                    // string, lastIndexOf gives -1, which equals length()-1. The length guard
                    // stops substring(0,-1) from throwing.
                    if(lastIndex == message.length()-1 && message.length() >= 1){
                        message = message.substring(0,message.length()-1);
                    }
                }
                ReadWriteUtils.writeToFile(pathOut,message);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

}
