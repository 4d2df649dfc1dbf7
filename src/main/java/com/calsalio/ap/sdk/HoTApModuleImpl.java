/*
 * Configures one kind of AP-mode device: it scans for access points, reports each new one, joins
 * the chosen device's AP, and then repeatedly HTTP-posts the home router's SSID and key to the
 * device from a background thread. A successful post stops that loop and makes the helper switch
 * back to the router. Separately, UDP replies from the device fill the cached bean and start
 * server registration once. The running flag, sendIndex and thread are shared by the posting
 * thread, stopConfig and isUdpDataFinish, so startConfig must come before connect, and connect
 * before the UDP and posting steps.
 */
package com.calsalio.ap.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.calsalio.ap.sdk.base.BaseApModuleFactory;
import com.calsalio.ap.sdk.help.ApHelperImpl;
import com.calsalio.ap.sdk.help.OnApConnectListener;
import com.calsalio.ap.sdk.help.OnApScanListener;
import com.calsalio.module.api.HeTDevRegisterApi;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * wifi辐射搜索模块处理类,并阻塞发送http格式数据
 */
public class HoTApModuleImpl extends BaseApModuleFactory {
    /**
     * Pause between posts in milliseconds; with sendTimeout 10 and the <= test, the loop makes at
     * most 11 attempts, about 11 seconds in all.
     */
    private int interval = 1 * 1000;// 每隔1秒发一次http
    /**
     * Counts posting rounds; only stopConfig resets it, so a second connection without stopConfig
     * resumes from the count the previous loop left.
     */
    private int sendIndex = 0;// 当前发送次数
    private int sendTimeout = 10;// 设置发送超时时间
    /**
     * Shared by the posting thread, processHttp and isUdpDataFinish; cleared when a post succeeds
     * or the attempt budget runs out.
     */
    private boolean running = true;// 是否运行
    private String devIp = null;
    private Thread thread;
    private HeTDevRegisterApi registerApi; // 向服务器注册设备
    /**
     * Bean passed to encodeData; isUdpDataFinish writes the device's reported address and protocol
     * fields into it, so it must be set before UDP data arrives.
     */
    private ModuleBean mModuleBean;// 做一份缓存

    /**
     * Unlike the base version, any AP that passes the helper's name filter is reported, without
     * parsing or comparing a device type from its SSID. Returns 1 for null, 2 for a
     * non-ModuleBean, and 0 once scanning has started.
     */
    @Override
    public int startConfig(Activity context, Object bean) {
	// Re-arms the flag that a finished posting loop leaves false.
	running = true;
	if (bean != null) {
	    if (bean instanceof ModuleBean) {
		this.bean = (ModuleBean) bean;
		apHelper = new ApHelperImpl(context);
		apHelper.setFilter(this.bean.getRadioCastName());
		apHelper.setOnRouterConnectListener(this);
		WiFiBean routerWiFi = this.bean.getRouterWiFi();
		if (routerWiFi != null) {
		    apHelper.setRouter(routerWiFi.getSsid(), routerWiFi.getPassword());
		}
		// 清空过滤集合
		filterSets.clear();
		// 开始扫描
		apHelper.startScan(new OnApScanListener() {

		    @Override
		    public void onApFound(ScanResult sr) {
			if (HoTApModuleImpl.this.bean == null) {
			    return;// 需要配置的设备信息不存在，直接返回
			}
			if (null != onModuleConfigListener) {
			    String devAddr = sr.BSSID.replaceAll(":", ""); // 设备地址
			    String ssidDev = sr.SSID;// ap名称
			    if (!TextUtils.isEmpty(ssidDev)) {
				// 同一设备地址只上报一次
				if (!TextUtils.isEmpty(devAddr) && !filterSets.contains(devAddr.toUpperCase())) {
				    // The key has its colons removed and is upper-cased, so aa:bb:cc:dd:ee:ff and
				    // AA:BB:CC:DD:EE:FF both become AABBCCDDEEFF and are reported once; stopConfig
				    // clears the set.
				    filterSets.add(devAddr.toUpperCase());
				    // Each discovery gets a clone so the configured bean stays a template; the MAC
				    // keeps the BSSID's own case, without colons.
				    ModuleBean tmpBean = HoTApModuleImpl.this.bean.clone();
				    tmpBean = decodeDevice(tmpBean, sr);
				    tmpBean.setDevMacAddr(devAddr);
				    // 设置该设备的WIFI信息
				    String ssid = sr.SSID;
				    tmpBean.setApWiFi(new WiFiBean(ssid, tmpBean.getApPassword(), sr));
				    onModuleConfigListener.onModuleDiscover(tmpBean);
				}
			    }
			}

		    }

		});
	    } else {
		return 2;
	    }
	} else {
	    return 1;
	}
	return 0;
    }

    /**
     * Returns the clone unchanged; this module reads nothing extra from the scan result.
     */
    @Override
    protected ModuleBean decodeDevice(ModuleBean mbean, ScanResult scanResult) {
	return mbean;
    }
    /**
     * Returns 0 once the join has been started, not when it succeeds; 1 when the bean is null or
     * has no AP SSID; 2 for another type. UDP is started first so device replies reach
     * isUdpDataFinish.
     */
    @Override
    protected int connect(Object bean) {
	if (bean != null) {
	    // 开启udp
	    if (null != socketUdpApi) {
		socketUdpApi.startUdp(this);
	    } else {
		Logc.e("socketUdpApi is null");
	    }
	    if (bean instanceof ModuleBean) {
		final ModuleBean wiFiDevBean = (ModuleBean) bean;
		final WiFiBean wifi = wiFiDevBean.getApWiFi();
		if (wifi == null) {
		    return 1;
		}
		if (TextUtils.isEmpty(wifi.getSsid())) {
		    return 1;
		}
		// Caches the bean for isUdpDataFinish before any connection attempt.
		encodeData(wiFiDevBean);
		if (null != httpApi) {
		    String key = wiFiDevBean.getRadioCastName();
		    // The AP join waits until the key lookup answers; on failure the error goes to the
		    // register listener and no join happens. The join uses the password already held by
		    // wifi.
		    httpApi.getHetValueForKey(key, new IHttpCallback<String>() {

			@Override
			public void onResponse(String response) {
			    apHelper.connect(wifi.getSsid(), wifi.getPassword(), new OnApConnectListener() {

				@Override
				public int getApConnectCount() {
				    return ApConnectHelper.getInstance().getApConnTimeout();
				}

				@Override
				public boolean onApConnectFailed(Context context, String ssid, String password) {
				    return ApConnectHelper.getInstance().onApConnectTimeout(context,ssid,password);
				}

				@Override
				public void onApConnected(String ip) {
				    if (null != onModuleRegisterListener) {
					onModuleRegisterListener.onRegiterState(22,
						"get dev info...");
				    }
				    onDeviceConnected(ip);
				}

				@Override
				public void onApConnState(int state, String ssidName) {
				    if (null != onModuleRegisterListener) {
					onModuleRegisterListener.onRegiterState(state, ssidName);
				    }
				}

			    });
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable) {
			    if (null != onModuleRegisterListener) {
				onModuleRegisterListener.onRegiterState(errorCode, throwable.getMessage());
			    }
			}

			@Override
			public void onComplete() {
			    
			}
		    });
		} else {
		    apHelper.connect(wifi.getSsid(), wifi.getPassword(), new OnApConnectListener() {

			@Override
			public int getApConnectCount() {
			    return ApConnectHelper.getInstance().getApConnTimeout();
			}

			@Override
			public boolean onApConnectFailed(Context context, String ssid, String password) {
			    Logc.i("onApConnectFailed " + ssid);
			    return ApConnectHelper.getInstance().onApConnectTimeout(context,ssid,password);
			}

			@Override
			public void onApConnected(String ip) {
			    Logc.i("onApConnected " + ip);
			    if (null != onModuleRegisterListener) {
				onModuleRegisterListener.onRegiterState(22,
					"get dev info...");
			    }
			    onDeviceConnected(ip);
			}

			@Override
			public void onApConnState(int state, String ssidName) {
			    Logc.i("onApConnState " + state + "," + ssidName);
			    if (null != onModuleRegisterListener) {
				onModuleRegisterListener.onRegiterState(state, ssidName);
			    } else if (null != onModuleConfigListener) {
				onModuleConfigListener.onModuleState(state, ssidName);
			    }
			}
		    });
		}
		return 0;
	    } else {
		return 2;
	    }
	} else {
	    return 1;
	}
    }

    /**
     * Starts the posting loop on a new thread; each round posts once, counts, then sleeps for
     * interval. A successful post interrupts this same thread, so the sleep throws and the run
     * ends through the catch.
     */
    @Override
    protected void onDeviceConnected(String ip) {
	running = true;
	thread = new Thread(new Runnable() {

	    @Override
	    public void run() {
		try {
		    while (running && sendIndex <= sendTimeout) {
			processHttp();

			sendIndex++;

			Thread.sleep(interval);
		    }

		    // Reached when attempts run out (sendIndex passes sendTimeout) or when running was
		    // cleared elsewhere.
		    running = false;
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	});

	thread.start();
    }
    @Override
    protected void encodeData(ModuleBean wiFiDevBean) {
	mModuleBean = wiFiDevBean;
	if (null != moduleApi && moduleApi instanceof NetWorkApi) {
	    NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
	    wiFiDevBean.setNetWorkApi(netWorkApi);
	}
    }

    @Override
    public int isCmd(short cmdCode) {
	// Only command code 0x400 is claimed by this module.
	return cmdCode == 0x400 ? 1 : 0;
    }

    @Override
    public int getModuleId() {
	return 9;
    }

    @Override
    public void stopConfig() {
	// The base stops scanning and clears reported addresses; the interrupt ends a sleeping posting
	// loop, and resetting sendIndex gives the next loop its full budget.
	super.stopConfig();
	if (thread != null) {
	    thread.interrupt();
	}
	sendIndex = 0;
    }

    @Override
    public void release() {
	// Clearing the field lets the next UDP reply create a fresh registration.
	if (null != registerApi) {
	    registerApi.release();
	    registerApi = null;
	}
    }

    @Override
    public int getRouterConnectType() {
	return 1;
    }

    @Override
    public boolean onRouterConnected(Context context, String ssid, boolean isEmpty) {
	// Passes the helper's flag straight back, so the result depends only on the caller's isEmpty.
	return isEmpty;
    }

    /**
     * Always returns false. Copies address and protocol fields from the UDP reply into the cached
     * bean, and starts registration only when a register listener exists and none is held yet;
     * later replies only refresh the fields.
     */
    @Override
    protected boolean isUdpDataFinish(Object bean) {
	if (bean != null && bean instanceof ModuleBean) {
	    Logc.i("isUdpDataFinish " + bean.toString());
	    ModuleBean tmp = (ModuleBean) bean;
	    mModuleBean.setIp(tmp.getIp());
	    mModuleBean.setPort(tmp.getPort());
	    mModuleBean.setDevMacAddr(tmp.getDevMacAddr());
	    mModuleBean.setProtocolHead(tmp.getProtocolHead());
	    mModuleBean.setProtocolVersion(tmp.getProtocolVersion());
	    if (null != onModuleRegisterListener && registerApi == null) {
		registerApi = new HeTDevRegisterApi(onModuleRegisterListener, httpApi, socketUdpApi);
		registerApi.startRegister(mModuleBean);// 直接开始注册
	    }
	}
	// State 23 is reported only while posting has neither succeeded nor timed out.
	if (running) {
	    Logc.i("isUdpDataFinish " + bean.toString());
	    if (null != onModuleRegisterListener) {
		// 只有在注册的时候才返回提示消息
		onModuleRegisterListener.onRegiterState(23, "bind dev...");
	    }
	}

	return false;
    }

    /**
     * 将路由器信息以http post方式发送到设备网关
     */
    private void processHttp() {
	// One posting round: nothing is sent until the helper has a scan result for the router. Any
	// non-empty reply counts as success; an IOException leaves running true, so the next round
	// retries.
	if (apHelper != null) {
	    // 获取路由器扫描结果
	    ScanResult rScanresut = apHelper.getRouterScanResult();
	    if (rScanresut != null) {
		try {
		    String respose = post(rScanresut, apHelper.getRouterpassword());
		    System.out.println("tortanex#uu====response: " + respose);
		    if (!TextUtils.isEmpty(respose)) {// 设置路由器信息发送成功
			running = false;
			thread.interrupt();
			Logc.i("processHttp finish ");
			// Switching back to the router happens on the posting thread, right after the loop is
			// told to stop.
			connectRouter();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		    System.err.println("tortanex#uu====response.err: " + e.getMessage());
		}
	    }
	}
	// Covers running being cleared elsewhere, so the loop still stops at its next sleep.
	if (thread != null && !running) {
	    thread.interrupt();
	}
    }

    /**
     * @param routerSR 路由器扫描结果
     * @param routerPass 路由器密码
     * @return 网关返回内容
     * @throws IOException
     */
    private String post(ScanResult routerSR, String routerPass) throws IOException {
	// Builds form fields in insertion order in a LinkedHashMap and posts them synchronously. The
	// host is the helper's device IP, or a fixed LAN address when that is empty.
	String path = "/boafrm/Xiaoluo_Receive_LEO";
	String gateway = apHelper == null ? null : apHelper.getDeviceIp();// 网关(设备)地址,取自DHCP
	String APHOST = "http://" + (TextUtils.isEmpty(gateway) ? "10.10.1.1" : gateway);// 局域网IP地址

	Map<String, String> params = new LinkedHashMap<String, String>();
	// The router's capability string is mapped to a numeric security type, which is sent only when
	// a password was given; an empty password always sends 0.
	int security = ModuleUtil.getSecurityForHoT(routerSR.capabilities);
	params.put("Setting_value", "4");
	// 网关接入类型
	params.put("WifiRepeater_WANAcceesType", "1");
	// 无线SSID
	params.put("WifiRepeater_ssid", routerSR.SSID);
	// 加密类型
	params.put("WifiRepeater_Encryptionmethod", TextUtils.isEmpty(routerPass) ? "0" : String.valueOf(security));
	// Cipher, format and key fields are added only for security types 2 and 4 with a non-empty
	// password; other types send just the SSID and the method.
	if ((security == 2 || security == 4) && !TextUtils.isEmpty(routerPass)) {
	    params.put("WifiRepeater_ciphersuite", "2");
	    params.put("WifiRepeater_format", "0");
	    // 路由器密钥
	    params.put("WifiRepeater_key", routerPass);
	}
	// A fixed filler field always goes last in the body, whatever the router settings.
	params.put("garbage","fuck must satisfy 100 bytes,come on baby.hit you,beat you wahahahahah...go fake off........");
	System.out.println("tortanex#uu======-----开始doPost: " + params.keySet().toString());
	return httpApi.postSync(APHOST, path, params);
    }
}
