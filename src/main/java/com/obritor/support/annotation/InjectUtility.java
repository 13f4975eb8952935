/*
 * Fills @ViewInject fields and binds click handlers by reflection: both initInjectView entry
 * points find the root view, then inject walks the host's classes from the runtime class up to the
 * first android.* class, setting each annotated field from findViewById and wiring clicks from
 * @ViewInject click names and @Click methods. Clicks reach the host method through bindClick,
 * which passes the view only to methods that take one.
 */
package com.obritor.support.annotation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InjectUtility {

    /**
     * For fragments: inflates layoutId, or the class's @ViewInject layout when it is 0, injects
     * fields and clicks against it and returns the root.
     */
    public static View initInjectView(Object host, int layoutId) {
        if (layoutId == 0)
            layoutId = layoutOf(host);
        if (layoutId == 0)
            return null;
        // The host must be a support Fragment whose activity is set, since that activity supplies
        // the inflater; with no parent the root's layout_ params are dropped.
        View root = LayoutInflater.from(((Fragment) host).getActivity()).inflate(layoutId, null);
        inject(host, root);
        return root;
    }

    /**
     * For activities: sets the class's @ViewInject layout if it has one (otherwise keeps the
     * content already set), then injects fields and clicks.
     */
    public static void initInjectView(Activity act) {
        int layoutId = layoutOf(act);
        if (layoutId != 0)
            act.setContentView(layoutId);
        // Searching from the decor view reaches the content set here or earlier.
        inject(act, act.getWindow().getDecorView());
    }

    private static int layoutOf(Object host) {
        ViewInject vi = host.getClass().getAnnotation(ViewInject.class);
        return vi == null ? 0 : vi.value();
    }

    private static void inject(Object host, View root) {
        // Subclass members come first, so for one view a superclass binding set later replaces the
        // subclass's listener.
        for (Class<?> c = host.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null || vi.value() == 0)
                    continue;
                View v = root.findViewById(vi.value());
                // Ids not in this layout are skipped silently and the field keeps its value.
                if (v == null)
                    continue;
                f.setAccessible(true);
                try {
                    f.set(host, v);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("注入失败 " + c.getName() + "." + f.getName(), e);
                }
                if (vi.click().length() > 0)
                    bindClick(host, v, findMethod(host.getClass(), vi.click()));
            }
            for (Method m : c.getDeclaredMethods()) {
                Click ck = m.getAnnotation(Click.class);
                if (ck == null)
                    continue;
                View v = root.findViewById(ck.value());
                if (v != null)
                    bindClick(host, v, m);
            }
        }
    }

    /**
     * name(View) first, then name(); null when neither exists.
     */
    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name))
                    continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == View.class)
                    return m;
            }
            // name() is tried only when the same class has no name(View), though a name() in a
            // subclass beats a name(View) in its superclass.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0)
                    return m;
            }
        }
        return null;
    }

    private static void bindClick(final Object host, View v, final Method m) {
        if (m == null)
            return;
        m.setAccessible(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (m.getParameterTypes().length == 1)
                        m.invoke(host, view);
                    else
                        m.invoke(host);
                } catch (InvocationTargetException e) {
                    // Unwrapping rethrows the handler's own RuntimeException instead of the
                    // reflective wrapper.
                    Throwable t = e.getCause();
                    if (t instanceof RuntimeException)
                        throw (RuntimeException) t;
                    throw new RuntimeException(t);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
