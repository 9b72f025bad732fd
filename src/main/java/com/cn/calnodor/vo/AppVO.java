/*
 * Plain holder for one installed app's name, package, icon and its code, cache, data and total
 * storage sizes.
 */
package com.cn.calnodor.vo;

import android.graphics.drawable.Drawable;

public class AppVO {
	public long codeSize;
	public long cacheSize;
	public long dataSize;
	public long totalSize;
	public Drawable icon;
	public String packageName;
	public String appName;
}
