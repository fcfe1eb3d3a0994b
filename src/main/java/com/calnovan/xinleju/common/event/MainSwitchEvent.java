/*
 * Carries an index and optionally a channelName; the one-argument constructor leaves channelName
 * null.
 */
package com.calnovan.xinleju.common.event;

/**
 * 主界面切换
 */
public class MainSwitchEvent {

    public MainSwitchEvent(int index) {
        this.index = index;
    }

    public MainSwitchEvent(int index, String _channelName) {
        this.index = index;
        channelName = _channelName;
    }

    public int index;
    public String channelName;
}
