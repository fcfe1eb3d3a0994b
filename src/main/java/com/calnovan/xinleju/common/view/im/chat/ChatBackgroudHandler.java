package com.calnovan.xinleju.common.view.im.chat;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.exception.XYREIMException;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.IOException;

/**
 * Handles player and download work on the given looper and reads the player and person from the
 * activity for each message.
 */
public class ChatBackgroudHandler extends Handler {
    private static final String TAG = ChatBackgroudHandler.class.getSimpleName();
    protected static final int PLAY_INIT = 0x01;
    protected static final int PLAY_AUDIO = 0x02;
    protected static final int PAUSE_AUDIO = 0x03;
    protected static final int STOP_AUDIO = 0x04;
    protected static final int DOWNLOAD_FILE = 0x05;


    private ChatActivity activity;

    public ChatBackgroudHandler(Looper looper, ChatActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Person person = activity.person;
        MediaPlayer mediaPlayer = activity.mediaPlayer;
        DebugLog.i("zbl", "sendMessage:  isgroup = " + person.isGroup() + ", msg.what = " + msg.what);
        switch (msg.what) {
            // msg.obj is the audio source. The player is stopped and reset first so it can take a
            // new source. On IOException it stays unprepared and the error is only logged.
            case PLAY_INIT:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(msg.obj.toString());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    DebugLog.e(TAG, "", e);
                }
                break;
            case PLAY_AUDIO:
                if (!mediaPlayer.isPlaying()) {
                    // arg1 is a seek offset in milliseconds. Outside 0..duration no seek is made
                    // and play resumes from the current position.
                    if (msg.arg1 >= 0 && msg.arg1 <= mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(msg.arg1);
                    }
                    mediaPlayer.start();
                    // adapter play mode: playing
                    activity.adapter.setPlayMode(activity.adapter.PLAY_MODE_PLAYING);
                }
                break;
            case PAUSE_AUDIO:
                // The adapter mode changes only if the player was actually playing, so repeated
                // pause or stop messages do nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // adapter play mode: paused
                    activity.adapter.setPlayMode(activity.adapter.PLAY_MODE_PAUSE);
                }
                break;
            case STOP_AUDIO:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    // adapter play mode: stopped
                    activity.adapter.setPlayMode(activity.adapter.PLAY_MODE_STOP);
                }
                break;
            // msg.obj is a message id. ChatDataLoader sends value 5 with the ids of unread
            // messages.
            case DOWNLOAD_FILE:
                try {
                    XYREIMEngine.getInstance().getMessageMgr().downloadMessage(msg.obj.toString(), false);
                } catch (XYREIMException e) {
                    DebugLog.e(TAG, "", e);
                }
                break;

            default:
                break;
        }
    }
}
