package com.calnovan.xinleju.framework.dp;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that its Observers watch; each change is passed to every Observer with its data.
 */
public class Observable<T> {

	private final List<Observer<T>> observers = new ArrayList<Observer<T>>();

	public synchronized void addObserver(Observer<T> observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void deleteObserver(Observer<T> observer) {
		observers.remove(observer);
	}

	public void notifyObservers(T data) {
		List<Observer<T>> copy;
		synchronized (this) {
			copy = new ArrayList<Observer<T>>(observers);
		}
		for (Observer<T> observer : copy) {
			observer.update(this, data);
		}
	}
}
