package com.miui.zeus.pm.joiner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Joins a host-side interface to its implementation in a plugin's class loader.
 */
public final class JoinerFactory {
    private static final String IMPL_SUFFIX = "Impl";

    private JoinerFactory() {
    }

    /**
     * Instantiates the class that the loader holds for the interface: its name + "Impl".
     */
    public static Object newJoinerObject(ClassLoader classLoader, Class<? extends IJoinerInterface> clazz)
            throws Exception {
        // The implementation is found by name in the plugin's loader, so it must be named exactly
        // after the interface plus "Impl", in the same package, and have an accessible no-argument
        // constructor.
        return classLoader.loadClass(clazz.getName() + IMPL_SUFFIX).newInstance();
    }

    /**
     * A proxy of the loader's copy of the interface that forwards each call by name to the joiner.
     */
    public static Object newJoinerProxyObject(ClassLoader classLoader, Class<? extends IJoinerInterface> clazz,
                                              final IJoinerInterface joiner) throws Exception {
        // The interface is loaded again through the plugin's loader, because the proxy must
        // implement the plugin's own copy and not the host's Class object.
        Class<?> target = classLoader.loadClass(clazz.getName());
        return Proxy.newProxyInstance(classLoader, new Class<?>[]{target}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Lookup is by name and by the plugin-side parameter types, so every parameter
                // type must resolve to the same class on the joiner's side, or this throws
                // NoSuchMethodException.
                Method forward = joiner.getClass().getMethod(method.getName(), method.getParameterTypes());
                forward.setAccessible(true);
                try {
                    return forward.invoke(joiner, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping rethrows the joiner's own exception instead of the reflection
                    // wrapper.
                    throw e.getCause();
                }
            }
        });
    }
}
