/*
 * Registers MyIntentModule with React Native so JavaScript can call it as IntentModule; this
 * package supplies no native view managers.
 */
package com.galbelia.edu.polyv;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // A new module instance is created for each React application context.
        return Arrays.<NativeModule>asList(new MyIntentModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
