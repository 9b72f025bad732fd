package com.sysazo.free.defence.vo;

/**
 * 病毒VO
 */
public class VirusVO {
    /**
     * ID
     */
    public int id;

    /**
     * 防毒名称
     */
    public String name;

    /**
     * 病毒命名名
     */
    public String realName;

    /**
     * 病毒标记
     */
    public int flag;
}
