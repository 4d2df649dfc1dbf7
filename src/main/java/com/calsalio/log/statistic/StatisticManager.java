/*
 * Keeps all-static session, page and event statistics and turns them into JSON lines written
 * through HetLogWriterImpl. init stores the context, app id and channel, builds the session
 * countdown and starts the periodic upload timer; every public recording method does nothing until
 * init has run. onResume and onPause bracket each page visit. The countdown's finish marks the
 * session as ended, so the next resume logs "$launch" with a new session start time. onEvent,
 * onEventStart and onEventStop validate their input and then serialize through getEventJson.
 * onPause(Throwable), reached from the crash handler, ends the session at once, writes the crash
 * log and stops uploads.
 */
package com.calsalio.log.statistic;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.R;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.utils.Base64Util;
import com.calsalio.log.utils.GsonUtil;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogDateUtil;
import com.calsalio.log.utils.SystemInfoUtils;
import com.calsalio.log.utils.UploadTimeTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;

/**
 * 类说明：事件、Activity跳转统计
 */
public class StatisticManager {

    /**
     * 每30S上传的定时消息
     */
    private static final int TIMER_30 = 999;
    /**session上下文*/
    private static Context mContext;

    /**
     * Returns 0 until the first onResume of a session; getEventJson uses it as the prefix of the
     * session id.
     */
    public static long getOneShots(){
        return mSessionStartTime;
    }

    //当前页面的暂停时间
    private static long mPagePauseTime;
    //当前页面的Resume时间
    private static long mPageResumeTime;
    //app启动时间
    private static long mSessionStartTime;
    //退出app的倒计时
    private static CountDownTimer mSessionTimer;
    //退出app的倒计时时长
    private static long mDuration = 30000;//ms
    /**
     * The gate for every public recording method; it is set only by init.
     */
    private static boolean initSuccess;
    //上传时间的定时器
    private static UploadTimeTask uploadTimeTask;
    //网络IP
    private static String mNetIp;

    public static String mAppId="";//当前app在平台上的appid
    /**
     * Page visits and timed events share this map keyed by name, so a page and an event with the
     * same name replace each other's start entry. Nothing here removes entries, so a repeated stop
     * reuses the last recorded start.
     */
    private static HashMap<String,EventTempBean> mHashMap =new HashMap<>();

    public static void setNetIp(String netIp) {
        mNetIp = netIp;
    }

    /**
     * Number of whether record session事件记录状态
     */
    private static boolean mSessionIsRecord = true;
    /** App渠道ID**/
    public static int mChannelId = 2;

    @Deprecated
    public static void init(Context context) {
        init(context,"");
    }
    public static void init(Context context,String appId) {
        init(context,appId,2,false);
    }

    public static void init(Context context,String appId,int channelId) {
        init(context,appId,channelId,false);
    }
    public static void init(Context context,String appId,boolean isFirstLaunch) {
        init(context,appId,2,isFirstLaunch);
    }

    /**Supplemental log，记录App渠道ID*/
    public static void init(Context context,String appId,int channelId,boolean isFirstLaunch) {
        mContext = context;
        mAppId = appId;
        // A channel id of 0 keeps the current value, which is the default 2 or the last one set.
        if (channelId != 0) {
            mChannelId = channelId;
        }

        // The countdown must exist before initSuccess is set, because onResume and onPause use it.
        // The upload timer starts on each init call.
        initSessionTimer();
        startTimer();
        // Set before the first-launch event, because onEvent returns early while this flag is
        // false.
        initSuccess = true;
        if(isFirstLaunch) {
            StatisticManager.onEvent("$firstLaunch");
        }

    }

    private static void initSessionTimer() {
        mSessionTimer = new CountDownTimer(mDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // 计时完毕时触发，记录退出app事件
                mSessionIsRecord = true;
                StatisticManager.onEvent("$endApplication");

            }
        };
    }
    /** 设置渠道id */
    public static void setChannelId(int channelId){
        mChannelId = channelId;
    }

    private static void startTimer() {
        // The timer task posts TIMER_30 to mHandler instead of uploading itself, so the upload
        // service is started on the handler's thread. The task is created with a 30,000 ms
        // interval.
        uploadTimeTask = new UploadTimeTask(30 * 1000, new TimerTask() {
            @Override
            public void run() {
                StatisticManager.mHandler.sendEmptyMessage(TIMER_30);
            }
        });
        uploadTimeTask.start();
    }
    public static void stopTimer() {
        if (uploadTimeTask!= null) {
            uploadTimeTask.stop();
        }
    }

    /**设置session */
    public static void setSessionContinueSecond(long duration){
        // Clamps the value to 0 through 600 seconds and converts it to milliseconds, e.g. -5
        // becomes 0, 900 becomes 600000 and 45 becomes 45000.
        duration = duration < 0 ? 0 : duration;
        duration = duration > 600 ? 600 : duration;
        mDuration = duration * 1000;
        // The timer is rebuilt only if init has already created one; a running countdown is
        // cancelled and not restarted. Before init, the new duration is used when init builds the
        // timer.
        if(mSessionTimer !=null) {
            mSessionTimer.cancel();
            mSessionTimer = null;
            initSessionTimer();
        }
    }

    /**
     * Supplemental log，页面活动加名称，单独统计每个页面
     * 页面的调转
     * 在跳转页面的Activity/Fragment的onResume方法中调用
     */
    public static void onResume(String className) {
        if(!initSuccess) {
            return;
        }
        //退出app倒计时 取消
        if(mSessionTimer != null) {
            // Cancelling here means a return within the countdown keeps the current session and
            // logs no "$launch".
            mSessionTimer.cancel();
        }
        mPageResumeTime = HetLogDateUtil.getUTCTimestampLong();
        //判断是否进入app
        if (mSessionIsRecord) {
            //记录进入app的开始时间
            mSessionStartTime =HetLogDateUtil.getUTCTimestampLong();
            StatisticManager.onEvent("$launch");
        }
        // mPagePauseTime starts at 0, so the first resume after loading compares the raw resume
        // timestamp against mDuration.
        if (mPageResumeTime - mPagePauseTime > mDuration) { //app后台超过时间立即将数据上传至服务器
            HetLogRecord.getInstance().startUploadService();
        }
        // Page entry is recorded after the possible "$launch" event, so the launch line is written
        // first.
        pageIn(className);//Supplemental log，添加引数className，记录页面名称
    }

    /**
     * Supplemental log，页面活动加名称，独立统计每个页面
     * 页面的调转
     * 与onResume组合使用
     * 在跳转页面的Activity/Fragment的onPause方法中调用
     * 如果App切后台，主动调用本接口
     *
     * @param className
     */
    public static void onPause(String className) {
        if(!initSuccess) {
            return;
        }
        // Cleared so that a resume arriving before the countdown finishes continues the same
        // session.
        mSessionIsRecord =false;
        //退出app倒计时 开始
        if(mSessionTimer != null) {
            mSessionTimer.start();
        }
        mPagePauseTime = HetLogDateUtil.getUTCTimestampLong();
        pageOut(className);//Supplemental log，添加引数className，记录页面名称
    }
    public static void onPause(Throwable ex) {
        if(!initSuccess) {
            return;
        }
        // A crash ends the session immediately without waiting for the countdown, so the next
        // resume starts a new one.
        mSessionIsRecord =true;
        mPagePauseTime = HetLogDateUtil.getUTCTimestampLong();
        StatisticManager.onEvent("$endApplication");
        if (ex != null) {//记录app异常信息
            saveCrashLog(ex);
        }
        // Stops the periodic upload; init is the only place that starts it again.
        stopTimer();
    }
    /**
     * app异常捕获日志收集
     *
     * @param ex
     */
    public static void saveCrashLog(final Throwable ex) {
        //json  本地存储
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        // After the full trace of ex, each cause in the chain is printed again as its own trace
        // into the same text.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String resultStr = result.toString();
        HetLogBean hetLogBean= HetLogWriterImpl.getInstance().getBaseHetLogBean();
        if(ex!=null){
            hetLogBean.setName(ex.toString());
            hetLogBean.setMsg(ex.getMessage());
        }
        hetLogBean.setTag(Logc.getTag());
        hetLogBean.setTp("Crash");
        hetLogBean.setChannelId(mChannelId + "");
        // The whole trace text is Base64-encoded into the exception field, and the bean's JSON is
        // written under the crash log type.
        hetLogBean.setException(Base64Util.encodeData(resultStr));
        HetLogWriterImpl.getInstance().writeCrashAndWarnLog(GsonUtil.getInstance().toJson(hetLogBean),LogConstant.CRASH_LOG);
    }

    /**
     * Supplemental log，添加参数pageName
     * hash表添加页面进入的 key是pageName
     *
     * @param pageName
     */
    private static void pageIn(String pageName) {
        if(!initSuccess) {
            return;
        }
        // Page names must pass the same pattern and length checks as event ids. A failing name
        // logs an error, and the visit is not tracked.
        if(!checkStrValid(pageName) || !checkKeyValid(pageName)){
            return;
        }
        long timeStart = HetLogDateUtil.getUTCTimestampLong();

        EventTempBean  eventTempBean = new EventTempBean();
        eventTempBean.setEventId(pageName);
        eventTempBean.setEventStartTime(timeStart);
        // A second resume of the same page replaces its start time.
        mHashMap.put(pageName,eventTempBean);

    }

    /**
     * Supplemental log，添加参数pageName
     * hash表获取页面进入的事件，并存入事件参数，保证pageIn 和pageOut是同名的
     *
     * @param pageName
     */
    private static void pageOut(String pageName) {
        if(!initSuccess) {
            return;
        }
        if(!checkStrValid(pageName) || !checkKeyValid(pageName)){
            return;
        }
        EventTempBean eventTempBean = mHashMap.get(pageName);
        if(null!=eventTempBean){
            // Truncating division by 1000, e.g. a difference of 65400 gives 65.
            long  duration = (HetLogDateUtil.getUTCTimestampLong() - eventTempBean.getEventStartTime())/1000;
            // Passing the entry adds time_enter and time_leave to the JSON. The entry stays in the
            // map after this.
            StringBuilder eventJsonObj=getEventJson(pageName,"page",String.valueOf(duration),eventTempBean.getParamsMap(),eventTempBean);
            // The trailing newline keeps one JSON record per line in the log file.
            eventJsonObj.append("\n");
            HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.PAGE_INFO_COMPLETE);
        }

    }


    /**
     * Supplemental log，添加参数eventId
     * 标准事件，以单个key表示
     *
     * @param eventId
     */
    public static void onEvent(String eventId) {
        if(!initSuccess) {
            return;
        }
        if(!checkStrValid(eventId) || !checkKeyValid(eventId)){
            return;
        }
        // A plain "Track" event with an empty duration and no properties; getEventJson writes an
        // empty properties object.
        StringBuilder eventJsonObj=getEventJson(eventId,"Track","",null,null);
        eventJsonObj.append("\n");
        HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.EVENT_INFO_COMPLETE);
    }

    /**
     * Supplemental log，添加参数eventId
     * 属性事件，以特定key为索引，以key，value对形式表现一个事件
     *
     * @param eventId
     * @param map
     */
    public static void onEvent(String eventId, HashMap<String, String> map) {
        if(!initSuccess) {
            return;
        }
        // checkMapValid accepts a null map, so a null map becomes an empty properties object.
        if(!checkStrValid(eventId) || !checkKeyValid(eventId) || !checkMapValid(map)){
            return;
        }

        StringBuilder eventJsonObj=getEventJson(eventId,"Track","",map,null);
        eventJsonObj.append("\n");
        HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.EVENT_INFO_COMPLETE);

    }

    /**
     * Supplemental log，添加参数eventId
     *  提供事件时长传入接口
     * 标准事件，以单个key表示
     *
     * @param eventId
     */
    public static void onEvent(String eventId , long duration) {
        if(!initSuccess) {
            return;
        }
        // checkDurationValid checks only the upper bound, so negative durations are accepted.
        if(!checkStrValid(eventId) || !checkKeyValid(eventId) || !checkDurationValid(duration)){
            return;
        }

        // The caller's duration is written as given, while onEventStop computes whole seconds
        // itself.
        StringBuilder eventJsonObj=getEventJson(eventId, "TrackTime",String.valueOf(duration), null,null);
        eventJsonObj.append("\n");
        HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.EVENT_INFO_COMPLETE);

    }

    /**
     * Supplemental log，添加参数eventId
     * 提供事件时长传入接口
     * 属性事件，以特定key为索引，以key，value对形式表现一个事件
     *
     * @param eventId
     * @param map
     */
    public static void onEvent(String eventId , long duration, HashMap<String, String> map) {
        if(!initSuccess) {
            return;
        }
        if(!checkStrValid(eventId) || !checkKeyValid(eventId) || !checkMapValid(map) || !checkDurationValid(duration)){
            return;
        }

        StringBuilder eventJsonObj=getEventJson(eventId, "TrackTime",String.valueOf(duration), map,null);
        eventJsonObj.append("\n");
        HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.EVENT_INFO_COMPLETE);

    }

    /**
     * Add parameter eventId
     * Start an event durationStatistics
     *
     * @param eventId   Event ID
     */
    public static void onEventStart(String eventId) {
        if(!initSuccess) {
            return;
        }
        if(!checkStrValid(eventId) || !checkKeyValid(eventId)){
            return;
        }

        long timeStart = HetLogDateUtil.getUTCTimestampLong();

        EventTempBean  eventTempBean = new EventTempBean();
        eventTempBean.setEventId(eventId);
        eventTempBean.setEventStartTime(timeStart);
        // Restarting an event that is already running replaces its start time and drops any
        // properties stored earlier.
        mHashMap.put(eventId,eventTempBean);
    }
    /**
     * Add parameter eventId and events
     * Start an event durationStatistics
     *
     * @param eventId   Event ID
     * @param map  Event property key values pair
     */
    public static void onEventStart(String eventId, HashMap<String, String> map) {
        if(!initSuccess) {
            return;
        }

        if(!checkStrValid(eventId) || !checkKeyValid(eventId) || !checkMapValid(map)){
            return;
        }
        long timeStart = HetLogDateUtil.getUTCTimestampLong();

        EventTempBean  eventTempBean = new EventTempBean();
        eventTempBean.setEventId(eventId);
        eventTempBean.setEventStartTime(timeStart);
        eventTempBean.setParamsMap(map);
        mHashMap.put(eventId,eventTempBean);
    }


    /**
     * Add parameter eventId
     * End an event durationStatistics
     *
     * @param eventId   Event ID
     */
    public static void onEventStop(String eventId) {
        if(!initSuccess) {
            return;
        }

        if(!checkStrValid(eventId) || !checkKeyValid(eventId)){
            return;
        }
        EventTempBean eventTempBean = mHashMap.get(eventId);
        if(null!=eventTempBean){
            long  duration = (HetLogDateUtil.getUTCTimestampLong() - eventTempBean.getEventStartTime())/1000;
            // Passing null omits time_enter and time_leave, unlike pageOut. The entry is not
            // removed, so a second stop writes another record measured from the same start.
            StringBuilder eventJsonObj=getEventJson(eventId,"TrackTime",String.valueOf(duration),eventTempBean.getParamsMap(),null);
            eventJsonObj.append("\n");
            HetLogWriterImpl.getInstance().writePageLog(eventJsonObj.toString(),LogConstant.EVENT_INFO_COMPLETE);
        }

    }
    /**
     * 返回json String
     * @param eventId
     * @param type
     * @param durationTime
     * @param properties
     * @param eventTempBean
     * @return
     */
    private static StringBuilder getEventJson(String eventId ,String type,String durationTime,HashMap<String,String> properties,EventTempBean eventTempBean){
        HashMap<String, Object> paramsDic = new HashMap<>();
        paramsDic.put("event_key", eventId);//事件key值
        paramsDic.put("type", type);//“Track” 就是普通的事件，“TrackTime” 是时长
        String userId = getUserId();//先采用登录服务获取userId
        Boolean is_login_id = false;
        // distinct_id is the logged-in user id when the reflection lookup gives a non-empty
        // string; otherwise it is the device id, and $is_login_id records which one was used.
        if (userId != null && userId.length() > 0) {
            is_login_id = true;
        } else {
            userId = HetLogAndroidDeviceUtil.getDeviceId(mContext);
        }
        paramsDic.put("distinct_id", userId);
        paramsDic.put("imei_id", SystemInfoUtils.getDeviceId(mContext));
        paramsDic.put("channelId", mChannelId + "");
        paramsDic.put("app_id", mAppId);//多app可以分类然后做区分
        paramsDic.put("time", HetLogDateUtil.getUTCTimestamp());
        // The session id joins the session start timestamp with the device id string; before the
        // first resume, that timestamp is 0.
        paramsDic.put("session", getOneShots() + SystemInfoUtils.getDeviceId(mContext));//app启动时间戳加设备号，用来做session标识
        if(null!= eventTempBean) {
            paramsDic.put("time_enter", eventTempBean.getEventStartTime());//（事件进入时间 ）
            paramsDic.put("time_leave", HetLogDateUtil.getUTCTimestamp());//（事件离开时间 ）
        }
        HashMap<String, Object> detailsDic = new HashMap<String, Object>();
        detailsDic.put("$is_login_id", is_login_id);//（是否登录状态 判断是否是登录UserId的标准 ）
        detailsDic.put("$app_version", HetLogAndroidDeviceUtil.getVersionName(mContext));//（app版本号）
        detailsDic.put("lan_type", HetLogAndroidDeviceUtil.getNetworkType(mContext));//（网络类型 ）
        detailsDic.put("$ip", mNetIp);//（当前设备ip地址 ）
        detailsDic.put("$user_agent", "Android;");
        detailsDic.put("$screen_width", HetLogAndroidDeviceUtil.getResolution_Width(mContext));
        detailsDic.put("$screen_height", HetLogAndroidDeviceUtil.getResolution_Height(mContext));
        detailsDic.put("$event_duration_time", durationTime);// 事件时长
        detailsDic.put("$phone_model", SystemInfoUtils.getModelName());//手机型号
        detailsDic.put("$OS_version", SystemInfoUtils.getOSVersionCode());//操作系统版本号
        // properties为空时传空对象
        if (properties == null) {
            HashMap<String, Object> propertiesTemp = new HashMap<>();
            detailsDic.put("properties", propertiesTemp);//（一些附加属性数据 ）
        } else {
            detailsDic.put("properties", properties);//（一些附加属性数据 ）
        }
        paramsDic.put("details", detailsDic);
        // HashMap order is unspecified, so the key order in the serialized JSON can vary.
        StringBuilder eventJsonObj= new StringBuilder(GsonUtil.getInstance().toJson(paramsDic));
        return  eventJsonObj;
    }

    /**定时上传处理*/
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // TIMER_30 is the only message handled; any other message is ignored.
                case TIMER_30:
                    HetLogRecord.getInstance().startUploadService();
                    break;
            }
        }
    };
    // 使用反射获取登录用户id，为了解耦
    private static String getUserId(){
        try {          //获取指定的Class对象
            // The login user class is resolved by name. Any failure, such as an absent class, a
            // missing method or a null user model, is swallowed, and "" is returned, so
            // getEventJson falls back to the device id.
            Class<?> clazz =Class.forName("com.calsalio.hetloginbizsdk.manager.HetUserManager");

            Constructor ctor= null;
            //获得无参构造方法
                ctor = clazz.getDeclaredConstructor();
            //设置可访问
            ctor.setAccessible(true);
            // A new instance is created through the no-argument constructor on every call.
            Object obj=ctor.newInstance();

            Method method;
            //获得指定的方法，返回的方法对象
            method = clazz.getMethod("getUserModel");

            //获取指定的Class对象
             Class<?> clazzUserInfo =Class.forName("com.calsalio.hetloginbizsdk.bean.HetUserInfoBean");

            //object，调用method获取的对象

            Object object= method.invoke(obj);
            Method getUserIdMethod;
            getUserIdMethod= clazzUserInfo.getMethod("getUserId");

            Object result=getUserIdMethod.invoke(object);
            // A null user id is returned as null, which getEventJson's null check treats as not
            // logged in.
            return (String) result;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 正则限制格式
     * eg:abc_abc
     * @param  str
     */
    private static boolean checkStrValid(String str){
        boolean result = false;
        if(str != null){
            // Allows one or more digits, letters, "_", "$" or "."; for example "$launch" passes
            // and "my-event" fails.
            String regEx = "^[0-9a-zA-Z_$.]{1,}$";
            if(str.matches(regEx)){
                result = true;
            }
        }
        // Each failing check logs its own resource message and calls saveException. The callers
        // chain the checks with ||, so only the first failure is reported.
        if(!result) {
            Logc.hetMobLogError(mContext.getString(R.string.str_invalid));
            Logc.saveException();
        }
        return result;
    }

    /**
     * key名称长度不能超过128个字符
     * @param str
     * @return
     */
    private static boolean checkKeyValid(String str){
        boolean result = false;
        // Up to 128 characters, inclusive.
        if(str !=null && str.length()<=128){
            result = true;
        }
        if(!result) {
            Logc.hetMobLogError(mContext.getString(R.string.str_128));
            Logc.saveException();
        }
        return result;
    }

    /**
     * value值不能超过256个字符
     * @param str
     * @return
     */
    private static boolean checkValueValid(String str){
        boolean result = false;
        // Up to 256 characters, inclusive; a null value fails.
        if(str !=null && str.length()<=256){
            result = true;
        }
        if(!result) {
            Logc.hetMobLogError(mContext.getString(R.string.str_256));
            Logc.saveException();
        }
        return result;
    }

    /**
     * 检查集合是否合规
     * map为null或超过50项时不检查
     * 否则key和value都要满足长度和正则判断
     * @param map
     * @return
     */
    private static boolean checkMapValid(HashMap<String,String> map) {
        boolean result = true;
        if (map != null) {
            // A map with more than 50 entries is accepted without checking any entry, and a null
            // or empty map is also accepted.
            if (map.size() > 50) {
                result = true;
            } else {
                Set keys = map.keySet();
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = map.get(key);
                    if (!checkStrValid(key) || !checkKeyValid(key) || !checkValueValid(value)) {
                        result  = false;
                        break;
                    }
                }
            }
        }
        if(!result) {
            // A failing entry has already logged its own message, so this map message is logged in
            // addition to it.
            Logc.hetMobLogError(mContext.getString(R.string.map_invalid));
            Logc.saveException();
        }
        return result;
    }

    /**
     * 检查duration参数
     * @param duration
     * @return
     */
    private static boolean checkDurationValid(long duration){
        boolean result = false;
        // Only an upper bound of 86,400,000 (inclusive) is checked.
        if(duration <= 86400000){
            result = true;
        }
        if(!result) {
            Logc.hetMobLogError(mContext.getString(R.string.duration_invalid));
            Logc.saveException();
        }
        return result;
    }
}
