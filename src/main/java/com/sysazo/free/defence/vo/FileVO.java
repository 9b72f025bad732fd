package com.sysazo.free.defence.vo;

/**
 * 文件vo
 */
public class FileVO {
    /**
     * 文件名
     */
    public String filename;

    /**
     * 文件路径
     */
    public String filepath;

    /**
     * 文件大小
     */
    public long filesize;

    /**
     * 文件修改时间
     */
    public String filetime;
}
