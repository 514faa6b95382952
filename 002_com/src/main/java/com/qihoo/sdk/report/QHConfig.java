/*
 * Static settings for the statistics SDK. setManualMode stores the mode as a long, 1 for manual
 * and 0 for automatic, under "enabledManualMode" through PrefsUtils, and isManualMode reads it
 * back. setAppkey hands the key to StatUtils.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.PrefsUtils;
import com.qihoo.sdk.report.common.StatUtils;

public class QHConfig {
	
	/**
	 * Fallback for isManualMode when nothing is stored. It restarts at 0 in each process, so a
	 * stored value decides after setManualMode.
	 */
	private static long defaultManualMode = 0;
	
	/**
	 * @brief 设置统计模式，手动统计或自动统计。默认是自动统计。
	 * 
	 *【参数】context 调用的上下文，一般为activity.this
	 *【参数】manual true:手动统计模式，false:自动统计模式
	 */
	public static void setManualMode(Context context, boolean manual)
	{
		defaultManualMode = manual ? 1 : 0;
		PrefsUtils.putLong(context, "enabledManualMode", defaultManualMode);
	}
	
	/**
	 * @brief 获取统计模式，手动统计或自动统计。默认是自动统计。
	 * 
	 *【参数】context 调用的上下文，一般为activity.this
	 *
	 *【返回】true:手动统计模式，false:自动统计模式
	 * 
	 */
	public static boolean isManualMode(Context context)
	{
		// Only a stored 1 means manual; any other value means automatic.
		return PrefsUtils.getLong(context, "enabledManualMode", defaultManualMode) == 1;
	}
	
	/**
	 *@brief 设置appkey
	 *
	 *@param key 申请得到的appkey字符串
	 *
	 */
	public static void setAppkey(Context context, String key)
	{
		StatUtils.setAppKey(key);
	}
}
