/*
 * Wraps an object made by JoinerFactory for a given class loader behind the AdIdJoiner interface
 * and forwards each call to it by reflection. JoinerHelper.create builds the object, and
 * JoinerImpl looks up the no-argument getAdId or destroy method on that object's own class at
 * every call, so the target's class does not have to implement this interface.
 */
package com.xiaomi.ad.joiner;

import com.miui.zeus.pm.joiner.IJoinerInterface;
import com.miui.zeus.pm.joiner.JoinerFactory;

import java.lang.reflect.Method;

public interface AdIdJoiner extends IJoinerInterface {

    String getAdId() throws Exception;

    void destroy() throws Exception;

    final class JoinerHelper {

        private static Object newJoinerObject(ClassLoader classLoader) throws Exception {
            return JoinerFactory.newJoinerObject(classLoader, AdIdJoiner.class);
        }

        private static Object newJoinerProxy(ClassLoader classLoader, Class<? extends IJoinerInterface> clazz, IJoinerInterface joiner) throws Exception {
            return JoinerFactory.newJoinerProxyObject(classLoader, clazz, joiner);
        }

        /**
         * Exceptions from JoinerFactory reach the caller unchanged.
         */
        public static AdIdJoiner create(ClassLoader classLoader) throws Exception {
            return new JoinerImpl(newJoinerObject(classLoader));
        }

        private static class JoinerImpl implements AdIdJoiner {
            private Object target;
            private Class<?> targetClass;
            private ClassLoader targetLoader;

            /**
             * A null target fails here with a NullPointerException at getClass.
             */
            private JoinerImpl(Object target) {
                this.target = target;
                targetClass = target.getClass();
                targetLoader = targetClass.getClassLoader();
            }

            @Override
            public String getAdId() throws Exception {
                // getDeclaredMethod finds only methods declared on the target's own class, not
                // inherited ones; a missing method throws NoSuchMethodException, and an exception
                // thrown inside the target arrives wrapped in InvocationTargetException.
                Method getAdIdMethod = targetClass.getDeclaredMethod("getAdId");
                // A non-String return value fails this cast with a ClassCastException.
                return (String) getAdIdMethod.invoke(target);
            }

            @Override
            public void destroy() throws Exception {
                Method destroyMethod = targetClass.getDeclaredMethod("destroy");
                destroyMethod.invoke(target);
            }
        }
    }
}
