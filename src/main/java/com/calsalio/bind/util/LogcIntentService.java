/*
 * Captures the device's logcat output into a timestamped file on external storage and uploads it.
 * The static startService only launches HeTLogIntentService and GiteeSDK, according to the
 * logFlags bits. When this service handles an intent, it runs logcat into a file for a bounded
 * time, stops it, and uploads the file with an hourly client-id header.
 */
package com.calsalio.bind.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calsalio.basic.http.HttpApi;
import com.calsalio.bind.service.HeTLogIntentService;
import com.calsalio.gitee.GiteeSDK;
import com.calsalio.module.util.Logc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogcIntentService extends IntentService {
    /**
     *  不启动任何log上传
     */
    public static final int LOG_NONE=0x00;

    /**
     *  启动HeT log上传
     */
    public static final int LOG_FLAG_HET=0x01;

    /**
     *  启动Gitee log上传
     */
    public static final int LOG_FLAG_GITEE=0x02;

    /**
     *  log上传启动标志
     */
    public static int logFlags=LOG_FLAG_HET|LOG_FLAG_GITEE;

    private Process process;

    private String LOG_PATH_SDCARD_DIR ;// 日志文件在sdcard中的路径

    private String logServiceLogName = "Log.txt";// 本后台服务产生的日志的名称

    private OutputStreamWriter writer;

    private SimpleDateFormat myLogSdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");// 日期格式;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmsss");

    private int CURR_LOG_TYPE = 0;// 当前的错误日志类型 0 正常运行时日志

    private String CURR_INSTALL_LOG_NAME; // 当前安装日志名称

    private String model = Build.MODEL;


    public static void startService(Context context){
        // Each bit is tested on its own; e.g. with logFlags = LOG_FLAG_GITEE, 2 & 1 = 0, so only
        // GiteeSDK starts.
        if((logFlags&LOG_FLAG_HET)!=0) {
            HeTLogIntentService.startService(context);
        }

        if ((logFlags&LOG_FLAG_GITEE)!=0) {
            GiteeSDK.start(context);

        }

    }


    /**
     * IntentService 需要调用带工作线程名称的父类构造函数
     */
    public LogcIntentService() {
        super("LogcIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDir();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null){
            // IntentService runs this on its worker thread, so the sleeps and the upload inside
            // createLogCollector do not block the main thread.
            createLogCollector();
        }
    }

    private void initDir(){
        if(Build.VERSION.SDK_INT>=8){
            // Prefers the app-specific external files folder; if that is unavailable, falls back
            // to a folder named after the package under the shared external storage root.
            if(this.getExternalFilesDir("mq/log")!=null){
            LOG_PATH_SDCARD_DIR=this.getExternalFilesDir("mq/log").getAbsolutePath()+File.separator;
            }else {
                LOG_PATH_SDCARD_DIR= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+this.getPackageName()+"/mq/log";
            }
        }
        createLogDir();
    }



    /**
     * 创建文件夹
     */
    private void createLogDir() {
        // The folder is only created when external storage is mounted, and a failed mkdirs returns
        // without any report.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(LOG_PATH_SDCARD_DIR);
            if (!file.isDirectory()) {
                boolean s=file.mkdirs();
                if(!s){
                     return ;
                }
            }
        }
    }

    /**
     * 获取正常运行日志路径，按照时间
     */
    public String getLogPath() {
        createLogDir();
        // The "sss" pattern pads seconds to three digits, e.g. 7 seconds becomes "007"; the device
        // model is appended after an underscore.
        String logFileName = sdf.format(new Date())+"_"+model.trim() + ".txt"; // log日志名，使用时间命名，保证不重复
        // Side effect: createLogCollector later rebuilds the file path from CURR_INSTALL_LOG_NAME,
        // so this must run first, as it does while the logcat arguments are built.
        CURR_INSTALL_LOG_NAME = logFileName;

        Log.d("SmartLogService", "Log stored in SDcard, the path is:" + LOG_PATH_SDCARD_DIR+ File.separator + logFileName);

        return LOG_PATH_SDCARD_DIR + File.separator + logFileName;

    }


    public void createLogCollector() {
        String logFileName = sdf.format(new Date())+"_"+model.trim()+".txt"; // log日志名，使用时间命名，保证不重复

        List<String> cmds = new ArrayList<>();

        cmds.add("logcat");
        cmds.add("-f");
        cmds.add(getLogPath());
        cmds.add("-v");
        cmds.add("time");

        try {
            String[] cmds_array = new String[cmds.size()];
            cmds_array=cmds.toArray(cmds_array);
            process = Runtime.getRuntime().exec(cmds_array);
            recordLogServiceLog("start collecting the log,and log name is:"
                    + logFileName);

        }catch (Exception e) {
            Log.e("SmartLogService", "CollectorThread == >" + e.getMessage(), e);
            recordLogServiceLog("CollectorThread == >" + e.getMessage());
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Logc.e("+===**********************createLogCollector");

        String path = LOG_PATH_SDCARD_DIR + File.separator +CURR_INSTALL_LOG_NAME;
        File file = new File(path);
        int i=0;
        // Keeps logcat running while the file exists, for at most 51 sleeps of 100 ms (about 5.1
        // s); an interrupted sleep does not count. If the file never appears, the loop is skipped
        // and collection stops at once.
        while (file.exists()){
            try {
                Thread.sleep(100);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(i>50){
                break;
            }
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        long file_size = file.length();

        Logc.d("===file size" + (file_size / 1024.f) + "kb,path:"+path);
        uploadLog(file,logFileName);
    }


    private  void recordLogServiceLog(String msg) {
        try {
            // Writes only when writer is set; each entry is one timestamped line, flushed
            // immediately.
            if (writer != null) {
                Date time = new Date();
                writer.write(myLogSdf.format(time) + " : " + msg);
                writer.write("\n");
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SmartLogService", e.getMessage(), e);
        }
    }


    /**
     * 获取数据头提交Id，按小时生成
     *
     * @return
     */
    private String getClientId() {
        // One id per clock hour, e.g. all uploads between 14:00 and 14:59 on a given day share the
        // same "yyyy.MM.dd#14" value.
        SimpleDateFormat sdfdir = new SimpleDateFormat("yyyy.MM.dd#HH");
        String dateDir = sdfdir.format(new Date());
        return dateDir;
    }


    private void uploadLog(File file,String fileName){
        HttpApi httpApi=new HttpApi();
        httpApi.setHeader(header);
        String host="http://logs.example:8421";
        String path="/v1/api/file";

        try {
            // The file is deleted only after a non-null body has been read; an IOException or a
            // null body leaves it in place.
            ResponseBody ret = (ResponseBody) httpApi.uploadFile(host,path,fileName,file).body();
            if(ret==null)return ;
            String retStr=ret.string();
            Logc.i("retStr:"+retStr);
            if(file!=null){
                boolean is=    file.delete();
                Logc.i(is+" delete file:"+file.getAbsolutePath());
            }

        } catch (IOException e) {
            Logc.i("retStr:"+e.getMessage());
        }
    }


    /**
     * OkHttp interceptor that adds the mqtt-clientid header, computed per request, to each request
     * sent through the HttpApi it is set on.
     */
    Interceptor header=new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            builder.addHeader("mqtt-clientid", getClientId());
            Request request = builder.build();
            return chain.proceed(request);
        }
    };

}
