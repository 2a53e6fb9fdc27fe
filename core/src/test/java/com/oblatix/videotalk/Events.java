package com.oblatix.videotalk;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Records the calls made on any callback interface, and waits for them. */
final class Events implements InvocationHandler {
    private final List<Object[]> calls = new ArrayList<>();

    /** A callback of the given interface whose calls are recorded under the method's name. */
    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "Events";
            default: record(method.getName(), args == null ? new Object[0] : args);
        }
        return null;
    }

    void record(String name, Object... args) {
        synchronized (calls) {
            calls.add(new Object[]{name, args});
        }
    }

    /** The arguments of every call of that name so far, in order. */
    List<Object[]> all(String name) {
        List<Object[]> out = new ArrayList<>();
        synchronized (calls) {
            for (Object[] c : calls) {
                if (c[0].equals(name)) out.add((Object[]) c[1]);
            }
        }
        return out;
    }

    Object[] await(String name) {
        return await(name, a -> true);
    }

    /** The arguments of the first call of that name that matches, waiting for it. */
    Object[] await(String name, Predicate<Object[]> match) {
        Object[][] found = new Object[1][];
        until(name, () -> {
            for (Object[] a : all(name)) {
                if (match.test(a)) {
                    found[0] = a;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits up to 10 s, running the main looper meanwhile. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
