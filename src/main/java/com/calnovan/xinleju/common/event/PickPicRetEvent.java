/*
 * Event carrying a path string and an int position, both set by the constructor.
 */
package com.calnovan.xinleju.common.event;

public class PickPicRetEvent {

    public PickPicRetEvent(String path, int position) {
        this.path = path;
        this.position = position;
    }

    public String path;
    public int position;
}
