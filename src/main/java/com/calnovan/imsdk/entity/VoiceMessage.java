/*
 * Voice message: a file message built from a local path with the fixed code 4. The duration in
 * seconds starts at 0 and the played flag starts at false, and both are changed later through
 * setters.
 */
package com.calnovan.imsdk.entity;

/**
 * 语音消息
 */
public class VoiceMessage extends FileMessage {
    // 时长(秒)
    private int duration;
    // 是否已播放
    private boolean isPlayed;

    public VoiceMessage(String contactId, boolean isGroupMsg, String fileLocalPath) {
        super(contactId, isGroupMsg, fileLocalPath, 4);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }
}
