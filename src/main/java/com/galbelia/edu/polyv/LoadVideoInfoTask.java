/*
 * Loads Polyv video info for one vid on a background thread and hands the result to a listener on
 * the main thread. Any exception during the load becomes a null result, so listeners must treat
 * null as failure.
 */
package com.galbelia.edu.polyv;

import android.os.AsyncTask;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

public class LoadVideoInfoTask extends AsyncTask<String, Void, PolyvVideoVO> {
    private final ILoadVideoInfoListener listener;

    public LoadVideoInfoTask(ILoadVideoInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected PolyvVideoVO doInBackground(String... strings) {
        try {
            return PolyvSDKUtil.loadVideoJSON2Video(strings[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolyvVideoVO polyvVideoVO) {
        super.onPostExecute(polyvVideoVO);
        listener.onLoaded(polyvVideoVO);
    }

    public interface ILoadVideoInfoListener {
        void onLoaded(PolyvVideoVO polyvVideoVO);
    }
}
