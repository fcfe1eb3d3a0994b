// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): view injection by reflection. The fields of
// the handler's own class marked @ViewInject get the views found by id, and its methods marked
// @OnClick become the click handlers of the views with those ids. An id that is not found is skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View found = view.findViewById(viewInject.value());
            if (found == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, found);
            } catch (Exception e) {
                // xUtils logs a field it cannot fill (such as a view of another type) and goes on.
                Log.e(TAG, "inject " + field, e);
            }
        }
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int id : onClick.value()) {
                View found = view.findViewById(id);
                if (found != null) {
                    found.setOnClickListener(listener);
                }
            }
        }
    }
}
