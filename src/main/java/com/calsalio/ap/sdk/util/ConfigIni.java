/*
 * Holds shared setup settings: millisecond timeouts for requests, scanning, binding and
 * forced-bind notices, broadcast durations, device TCP and UDP ports, and the device hotspot name
 * prefix.
 */
package com.calsalio.ap.sdk.util;

/**
 * Fields are public, static and not final, so any code can change a value at runtime and every
 * later reader sees it.
 */
public class ConfigIni {
	/**
	 * 通常请求TCP超时时长
	 */
	public static int TIMEOUT = 15 * 1000;
	
	/**
	 * 扫描AP的超时时间
	 */
	public static int SCAN_TIMEOUT = 20 * 1000;
	
	/**
	 * 绑定AP的超时时间
	 */
	public static int BIND_TIMEOUT = 30 * 1000;
	
	/**
	 * 强制绑定通知的超时时间
	 */
	public static int AP_TIMEOUT = 60 * 1000;

	/**
	 * 强制绑定通知的超时时间
	 */
	public static int SM_TIMEOUT = 60 * 1000;

	/**
	 *组播组第五个IP的开头(其他三个IP号随机 0-255)
	 */
	public static int MULTI_IP = 239;
	
	/**
	 * 广播时间
	 */
	public static int BORDERCAST_TIME = 10;
	
	/**
	 * 配网幻数包广播时长
	 */
	public static int MAGIC_TIME = 10;
	
	/**
	 * 配网SQL包广播时长
	 */
	public static int SQUENCE_TIME = 10;
	
	/**
	 * AP的TCP端口号
	 */
	public static int AP_TCP_PORT = 7681;
	
	/**
	 * 硬件AP的UDP端口号
	 */
	public static int DEV_UDP_PORT = 58899;

	/**
	 * 硬件AP
	 * 热点的前缀
	 */
	public static String AP_CONFIG_SSID_PREFIX = "CTCC_";

	/**
	 * 硬件AP 选台成功连接上热点时，扫网络的间隔时长
	 */
	public static int AP_CONN_TIMEOUT = 10*1000;

	public static int AP_CONN_COUNT = 100;
	//配网向量IV
	public static String IV_PARAMETER = "1122334455667788";
	public static String S_KEY = "1122334455667788";
	//限制高级配网的调用
	public static boolean debug = false;

}
