/*
 * Declares two no-argument callbacks, onOk and onCancel, for a caller to implement.
 */
package com.calnovan.xinleju.common.view.o2o;

public interface PopupClickListener {

    /**
     * 确定
     */
    public void onOk();
    /**
     * 取消
     */
    public void onCancel();

}
