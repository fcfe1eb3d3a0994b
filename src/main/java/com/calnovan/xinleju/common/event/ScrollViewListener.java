/*
 * Callback receiving the ObservableScrollView along with its current and old x and y values.
 */
package com.calnovan.xinleju.common.event;

import com.calnovan.xinleju.common.widget.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
