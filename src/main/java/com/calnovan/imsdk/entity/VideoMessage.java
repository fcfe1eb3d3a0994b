/*
 * Video message: a file message built from a local path with the fixed code 3. The thumbnail path
 * starts as null and the duration in seconds starts at 0, and both are filled later through their
 * setters.
 */
package com.calnovan.imsdk.entity;

/**
 * 视频消息
 */
public class VideoMessage extends FileMessage {
    // 缩略图路径
    private String thumbnail;
    // 时长(秒)
    private int duration;

    public VideoMessage(String contactId, boolean isGroupMsg, String fileLocalPath) {
        super(contactId, isGroupMsg, fileLocalPath, 3);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
