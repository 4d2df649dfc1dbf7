/*
 * Wraps usage statistics, main-thread block monitoring and dropped-frame logging behind one
 * process-wide instance. Callers set the durations, frame interval and channel, then call init.
 * init installs an AppPrinter as the main Looper's message logger, starts the log record, gives
 * StatisticManager the channel and a first-launch flag, and refreshes the network IP on a
 * background thread. After init, setFrameEnable turns frame tracking on or off, and
 * frameDataCallback turns large frame skips into FPS log entries. The page, event and timer
 * methods pass straight to StatisticManager's static methods, so they hold no state here.
 */
package com.calsalio.hetlogmanagersdk;

import android.content.Context;
import android.os.Looper;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.hetlogmanagersdk.logConfig.HetLogApi;
import com.calsalio.hetlogmanagersdk.logConfig.ParamValueBean;
import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.block.AppPrinter;
import com.calsalio.log.block.LogMonitor;
import com.calsalio.log.frame.DroppedFrameCallback;
import com.calsalio.log.frame.FrameDataCallback;
import com.calsalio.log.frame.TinyDancer;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.Base64Util;

import java.util.HashMap;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 用户统计
 */
public class Hetlogmanager {

	/**
	 * Created by the first getInstance call and then returned to every caller.
	 */
	private static Hetlogmanager mDelegate;

	/**
	 * Set only by init. setFrameEnable treats it as the sign that init ran, and it stays null if
	 * init was given a null context.
	 */
	private Context mContext;
	/**
	 * These defaults are also lower bounds: each setter keeps a new value only when it is strictly
	 * greater.
	 */
	private final int BLOCK_DURATION = LogMonitor.DEFAULT_DURATION;
	/**
	 * In milliseconds, so the default ANR threshold is 5 seconds.
	 */
	private final int ANR_DURATION = 5 * 1000;
	private final int FRAME_INTERVAL = 30;

	/**
	 * These are read at call time by init(Context), init(Context, int) and frameDataCallback. The
	 * four-argument init takes its own durations instead.
	 */
	private int blockDuration = BLOCK_DURATION;
	private int anrDuration = ANR_DURATION;
	private int frameInterval = FRAME_INTERVAL;
	/**
	 * Optional listener given to setFrameEnable, and may be null. It receives every frame's
	 * dropped count, not only the logged ones.
	 */
	private DroppedFrameCallback droppedFrameCallback;
	private AppPrinter appPrinter;

	private Hetlogmanager() {
	};

	/**
	 * The second null test inside the lock stops two threads that both passed the first test from
	 * each creating an instance.
	 */
	public static Hetlogmanager getInstance() {
		if (mDelegate == null) {
			synchronized (Hetlogmanager.class) {
				if (mDelegate == null) {
					mDelegate = new Hetlogmanager();
				}
			}
		}
		return mDelegate;
	}

	/**
	 * This can only raise the threshold: a value at or below LogMonitor's default is ignored, and
	 * the call still returns this for chaining. It must run before init, because the AppPrinter
	 * keeps the values it was built with.
	 */
	public Hetlogmanager setBlockMonitorDuration(int blockDuration) {
		if (blockDuration > BLOCK_DURATION) {
			this.blockDuration = blockDuration;
		}
		return this;
	}

	/**
	 * For example, 3000 is ignored and 5000 stays, while 8000 replaces it.
	 */
	public Hetlogmanager setAnrDuration(int anrDuration) {
		if (anrDuration > ANR_DURATION) {
			this.anrDuration = anrDuration;
		}
		return this;
	}

	/**
	 * For example, 20 leaves the interval at 30, so frame logging can never be made more sensitive
	 * than the default.
	 */
	public Hetlogmanager setFrameInterval(int frameInterval) {
		if (frameInterval > FRAME_INTERVAL) {
			this.frameInterval = frameInterval;
		}
		return this;
	}

	/**
	 * 设置的渠道
	 * @param channel
	 * @return
	 */
	public Hetlogmanager setChannelId(int channel) {
		// The channel is stored in StatisticManager, which is where init(Context) reads it back,
		// so this must be called before that init.
		StatisticManager.setChannelId(channel);
		return this;
	}

	/**
	 * 在Application中初始化
	 * @param application
	 */
	public void init(Context application) {
		// The channel comes from StatisticManager.mChannelId and the durations from this
		// instance's fields.
		init(application, StatisticManager.mChannelId, blockDuration, anrDuration);

	}

	/**
	 * 在Application中初始化
	 * @param application
	 */
	public void init(Context application, int channelId) {
		init(application, channelId, blockDuration, anrDuration);

	}

	/**
	 * 在Application中初始化
	 */
	public void init(Context application, int channelId, int blockMonitorDuration, int anrMonitorDuration) {
		// A null context only logs and returns without touching any state, so later setFrameEnable
		// calls are refused.
		if (application == null) {
			Logc.e("context can not be null!");
			return;
		}
		mContext = application;
		// Main-thread messages slower than the block or ANR duration are written as block logs.
		appPrinter = new AppPrinter(blockMonitorDuration, anrMonitorDuration);
		// Replaces any message logger the main Looper already had.
		Looper.getMainLooper().setMessageLogging(appPrinter);
		HetLogRecord.getInstance().init(application);
		// The flag is read before the put below writes it. StatisticManager therefore gets true
		// only on a launch where "isLaunched" was not yet stored as true, and false on every later
		// launch.
		boolean isFirst = SharePreferencesUtil.getBoolean(application, "isLaunched");
		StatisticManager.init(application, AppConstant.APPID, channelId, !isFirst);
		//标记已启动过
		SharePreferencesUtil.putBoolean(application, "isLaunched", true);
		//初始化netIp
		StatisticManager.setNetIp(ACache.get(application).getAsString("netIp"));
		// Looks up the network IP off the caller's thread, then updates StatisticManager and the
		// cache for the next launch.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String netIp = NetworkUtil.getNetIp();
				StatisticManager.setNetIp(netIp);
				ACache.get(application).put("netIp", netIp);
			}
		}.start();

	}

	public void setFrameEnable(boolean enable) {
		setFrameEnable(enable, null);
	}

	/**
	 * Requires init first. The given callback replaces any earlier one, and null clears it.
	 */
	public void setFrameEnable(boolean enable, DroppedFrameCallback frameCallback) {
		if (mContext == null) {
			Logc.e("please init first!");
			return;
		}
		this.droppedFrameCallback = frameCallback;
		// The printer's record flag is the second gate that frameDataCallback checks, so disabling
		// here stops FPS logs even if frame callbacks still arrive.
		if (appPrinter != null) {
			appPrinter.setRecordFrame(enable);
		}
		if (enable) {
			TinyDancer.create()
                    .addFrameDataCallback(frameDataCallback)
                    .show(mContext);
		} else {
			TinyDancer.hide(mContext);
		}

	}
	/**
	 * Called per frame with the dropped count, which it always forwards to the listener. A log
	 * entry is written only when the count exceeds frameInterval, recording is on and LogMonitor
	 * holds a stack trace. For example, with interval 30, 31 dropped frames writes "Skipped 31
	 * frames!" but 30 writes nothing.
	 */
	private FrameDataCallback frameDataCallback = new FrameDataCallback() {

		@Override
		public void doFrame(long previousFrameNS, long currentFrameNS, int droppedFrames) {
			if (droppedFrameCallback != null) {
				droppedFrameCallback.droppedFrame(droppedFrames);
			}
			if (droppedFrames > frameInterval) {//只有超过frameInterval帧才记录
				if (appPrinter != null && appPrinter.getRecordFrame()
						&& LogMonitor.getStackTrace() != null) {
					HetLogBean logBean = HetLogWriterImpl.getInstance().getBaseHetLogBean();
					logBean.setName("Skipped " + droppedFrames + " frames!");
					logBean.setTag(Logc.getTag());
					logBean.setTp("FPS");
					// The stack trace text is Base64-encoded, then the whole bean is turned into
					// JSON with Gson and written as a FRAME_LOG entry.
					logBean.setException(Base64Util.encodeData(LogMonitor.getStackTrace().toString().toString()));
					HetLogWriterImpl.getInstance().writeCrashAndWarnLog(GsonUtil.getInstance().toJson(logBean), LogConstant.FRAME_LOG);
				}
			}
		}
	};

	/**
	 * 设置会话持续的时间间隔，单位秒
	 * @param seconds
	 */
	public void setSessionContinueSecond(final long seconds) {
		StatisticManager.setSessionContinueSecond(seconds);
	}

	/**
	 * The page name is the context's class name, and a null context is ignored.
	 */
	public void onResume(Context context) {
		if (context != null) {
			onResume(context.getClass().getName());
		}
	}

	public void onResume(String pageName) {
		StatisticManager.onResume(pageName);
	}

	public void onPause(Context context) {
		if (context != null) {
			onPause(context.getClass().getName());
		}
	}

	public void onPause(String pageName) {
		StatisticManager.onPause(pageName);
	}

	/**
	 * A new Throwable captures the stack at this call site.
	 */
	public void onPause() {
		StatisticManager.onPause(new Throwable());
	}

	public void onPause(Throwable throwable) {
		StatisticManager.onPause(throwable);
	}

	public void onEvent(String eventId) {
		StatisticManager.onEvent(eventId);
	}

	public void onEvent(final String eventId, final HashMap<String,String> map) {
		StatisticManager.onEvent(eventId, map);
	}

	public void onEventStart(final String eventId) {
		StatisticManager.onEventStart(eventId);
	}

	public void onEventStart(final String eventId, final HashMap<String,String> map) {
		StatisticManager.onEventStart(eventId, map);
	}

	public void onEventStop(final String eventId) {
		StatisticManager.onEventStop(eventId);
	}

	public void onEvent(final String eventId, final long ms) {
		StatisticManager.onEvent(eventId, ms);
	}

	public void onEvent(final String eventId, final long ms, final HashMap<String,String> map) {
		StatisticManager.onEvent(eventId, ms, map);
	}

	/**
	 * Stops only StatisticManager's timer, while the Looper printer and log record stay active.
	 */
	public void stop() {
		StatisticManager.stopTimer();
	}

	public void setLogDir(Context context, String logDir) {
		HetLogRecord.getInstance().setLogDir(context,logDir);
	}

	/**
	 * Fetches remote log settings for this app's package. They are applied only when the result
	 * code is 0 and the value is non-blank. Each of the four flags becomes true only when its JSON
	 * field is exactly 1, and optInt returns 0 for a missing field, so a missing field turns that
	 * flag off. A parse failure or request error is only logged, and the flags keep their previous
	 * values.
	 */
	private void getLogConfig(Context context) {
		String packageName = SystemInfoUtils.getPackageName(context);
		HetLogApi logApi = new HetLogApi();
		logApi.getParamValue(packageName).subscribe(new Action1<ApiResult<ParamValueBean>>() {
			@Override
			public void call(ApiResult<ParamValueBean> paramValueBeanApiResult) {
				if (paramValueBeanApiResult.getCode() == 0) {
					ParamValueBean paramValueBean = paramValueBeanApiResult.getData();
					if (paramValueBean != null && !StringUtils.isBlank(paramValueBean.getValue())) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(paramValueBean.getValue());
							int isDebugLogSave = jsonObject.optInt("isDebugLogAvailable"); //isDebugLogSave  bebug  日志   0 不保存， 1保存
							int isInfoLogSave = jsonObject.optInt("isInfoLogAvailable");
							int isLogcExceptionSave = jsonObject.optInt("isLogcExceptionAvailable");
							int isLogErrorSave = jsonObject.optInt("isErrorLogAvailable");
							HetLogRecord.isDebugLogAvailable = isDebugLogSave == 1;
							HetLogRecord.isInfoLogAvailable = isInfoLogSave == 1;
							HetLogRecord.isLogcExceptionAvailable = isLogcExceptionSave == 1;
							HetLogRecord.isErrorLogAvailable = isLogErrorSave == 1;
							Logc.d("HetLogSdk", "isDebugLogAvailable = " + (isDebugLogSave == 1 ? "true" : "false") + ", isInfoLogAotevailable = " + (isInfoLogSave == 1 ? "true" : "false")
									+ ", isLogcExceptionAvailable = " + (isLogcExceptionSave == 1 ? "true" : "false") + ", isErrorLogAvailable = "
									+ (isLogErrorSave == 1 ? "true" : "false"));
						} catch (Exception e) {
							e.printStackTrace();
							Logc.e("HetLogSdk", e.getMessage());

						}
					}
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logc.e("HetLogSdk", throwable.getMessage());
			}
		});
	}


	/**
	 * Stops the upload service only, while statistics and block monitoring keep running.
	 */
	public void destroy() {
		//stopService
		HetLogRecord.getInstance().stopUploadService();
	}
}
