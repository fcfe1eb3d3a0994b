package com.calnovan.imsdk.entity;

/**
 * 文件消息, and the base of the photo, video and voice messages.
 */
public class FileMessage extends Message {
    // 本地文件路径
    private String fileLocalPath;
    // 文件描述
    private String fileDescription;
    // 文件名
    private String fileName;
    // 文件大小
    private int fileSize;

    public FileMessage(String contactId, boolean isGroupMsg, String fileLocalPath) {
        this(contactId, isGroupMsg, fileLocalPath, 5);
    }

    protected FileMessage(String contactId, boolean isGroupMsg, String fileLocalPath, int messageType) {
        super(contactId, isGroupMsg, messageType);
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
