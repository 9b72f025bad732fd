package com.sysazo.free.defence.vo;

import android.graphics.drawable.Drawable;

/**
 * 应用程序
 */
public class AppVO  {
    /**
     * 包名
     */
    public String packageName;

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 更新时间
     */
    public String appTime;

    /**
     * 应用程序大小
     */
    public String appSize;

    /**
     * 结果
     */
    public String result;

    /**
     * 应用程序图标
     */
    public Drawable icon;

    /**
     * 权限
     */
    public String permission;
}
