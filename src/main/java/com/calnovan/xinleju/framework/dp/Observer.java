package com.calnovan.xinleju.framework.dp;

public interface Observer<T> {

	/**
	 * Called when the observed object changes.
	 * 
	 * @param observable
	 *            the observable object.
	 * @param data
	 *            the data passed along with the change.
	 */
	void update(Observable<T> observable, T data);
}
