/*
 * Calls @ReactMethods directly by reflection instead of through a React bridge: every matching
 * method in every eagerly built package runs, the arguments helper turns the -Dcall strings into
 * its parameter array, and then the main looper is pumped before the started intents are drained.
 * The activity must be resumed and handed to the context before any module is created, because
 * modules see it as their current activity.
 */
package com.galbelia.edu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.galbelia.edu.polyv.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The start: does the React Native host's part for one JS call, under Robolectric.
 * -Dcall='method|arg|arg...' names a @ReactMethod and its string arguments; -Ddata gives MyActivity,
 * the current activity, its "data" extra. Prints what each callback receives and each activity that
 * the call started, letting the main looper run until the call's work has been quiet for two seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCall {

    @Test
    public void call() throws Exception {
        // Limit -1 keeps trailing empty fields, so "m|a|" passes "a" and "" instead of dropping
        // the last argument. With no -Dcall, the default method gets no strings.
        List<String> call = Arrays.asList(System.getProperty("call", "startMyDownActivityFromJS").split("\\|", -1));
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Without -Ddata the extra is put as null, so MyActivity reads a null "data".
        Intent intent = new Intent(app, MyActivity.class).putExtra("data", System.getProperty("data"));
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // onHostResume makes the built activity the context's current activity, which modules read
        // through getCurrentActivity.
        context.onHostResume(activity);

        // getPackages is protected, so it is reached by reflection; invoking it on the anonymous
        // host still runs MainApplication's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object reactPackage : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            // The bridge creates a TurboReactPackage's modules lazily, on their first JS call.
            if (reactPackage instanceof TurboReactPackage) {
                continue;
            }
            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(context)) {
                for (Method method : module.getClass().getMethods()) {
                    // Every public method with that name runs, in every module and every overload,
                    // so a name shared by two modules calls both. If nothing matches, nothing runs
                    // and nothing is printed.
                    if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(call.get(0))) {
                        System.out.println("JS -> " + module.getName() + "." + call);
                        // An exception thrown by the method arrives wrapped in
                        // InvocationTargetException and fails the test.
                        method.invoke(module, arguments(method, call.subList(1, call.size())));
                    }
                }
            }
        }

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Pending main-looper work, including work posted from other threads, resets the window.
        // The loop ends only after 2000 ms in which the looper was idle at every 20 ms check.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000; Thread.sleep(20)) {
            if (!looper.isIdle()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
        }
        // Each call removes one recorded intent, so the loop prints them in start order until none
        // remain.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Bundle extras = started.getExtras();
            StringBuilder text = new StringBuilder("started " + started.getComponent().getClassName());
            // A started intent with no extras prints only its class name.
            for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
            System.out.println(text);
        }
    }

    /** Strings in order for String parameters, and a printing callback for each Callback. */
    private static Object[] arguments(Method method, List<String> strings) {
        Class<?>[] types = method.getParameterTypes();
        Object[] arguments = new Object[types.length];
        // i walks the parameters and next walks the strings, so Callbacks use up no strings: for
        // (String, Callback, String) and "a|b" the array is a, callback 1, b. Too few strings
        // throw IndexOutOfBoundsException, and extra strings are ignored.
        for (int i = 0, next = 0; i < types.length; i++) {
            final int number = i;
            arguments[i] = types[i] == Callback.class
                    ? (Callback) args -> System.out.println("callback " + number + " <- " + Arrays.toString(args))
                    : strings.get(next++);
        }
        return arguments;
    }
}
