package com.calnovan.xinleju.testsupport;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part that Robolectric doesn't do by itself: binding one of the app's own services creates that
 * service and hands its binder to the caller, on the main looper, as the system does. Named in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBinding extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
		final ComponentName component = intent.getComponent();
		final Class<?> cls = serviceClass(component);
		if (cls == null) {
			return super.bindService(intent, conn, flags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				Service service = Robolectric.buildService((Class<Service>) cls, intent).create().get();
				conn.onServiceConnected(component, service.onBind(intent));
			}
		});
		return true;
	}

	private static Class<?> serviceClass(ComponentName component) {
		if (component == null) {
			return null;
		}
		try {
			Class<?> cls = Class.forName(component.getClassName());
			return Service.class.isAssignableFrom(cls) ? cls : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
