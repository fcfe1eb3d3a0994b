/*
 * Photo message: a file message built from a local path with the fixed code 2. Its thumbnail path
 * stays null until setThumbnail is called.
 */
package com.calnovan.imsdk.entity;

/**
 * 图片消息
 */
public class PhotoMessage extends FileMessage {
    // 缩略图路径
    private String thumbnail;

    public PhotoMessage(String contactId, boolean isGroupMsg, String fileLocalPath) {
        super(contactId, isGroupMsg, fileLocalPath, 2);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
