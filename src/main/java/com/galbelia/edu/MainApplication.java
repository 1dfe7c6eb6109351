/*
 * At process start the application sets up image loading, the download database and the Polyv
 * download folder before any activity runs. It also owns the single React Native host, whose
 * package list both the app and JsCall read.
 */
package com.galbelia.edu;

import android.app.Application;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.galbelia.edu.database.GreenDaoManager;
import com.galbelia.edu.polyv.MyReactPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MyReactPackage supplies the app's own native modules, among them the MyIntentModule
            // that DownloadTest calls.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new MyReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Must run before any GreenDaoManager.getInstance, which returns null until then.
        GreenDaoManager.init(this);
        PolyvSDKClient.getInstance().setDownloadDir(new File(getFilesDir(), "polyvdownload"));
    }
}
