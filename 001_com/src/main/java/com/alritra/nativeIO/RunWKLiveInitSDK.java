/*
 * Initializes the SELVEVEL SDK with the "wkLiveId" and "wkLiveKey" values, then requests its
 * configuration. If either key is missing, both steps are skipped.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.alritra.main.AppContext;
import com.selvevel.commom.config.WKTVConfigManager;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveInitSDK implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {
        if (!param.containsKey("wkLiveId")||!param.containsKey("wkLiveKey")){
            return;
        }
        String wkLiveId =param.get("wkLiveId").toString();
        String wkLiveKey = param.get("wkLiveKey").toString();
        SELVEVEL.getInstance().initSDK(AppContext.getIns(),wkLiveId,wkLiveKey);
        loadConfig();
    }

    /**
     * 加载配置
     */
    public void loadConfig(){

        SELVEVEL.getInstance().loadSDKConfig(configListener);
    }

    /**
     * The listener is created with the instance, so it already exists when run calls loadConfig.
     * Both failure callbacks request the config again at once, with no delay and no attempt limit;
     * only success ends the cycle.
     */
    WKTVConfigManager.WKConfigListener configListener = new WKTVConfigManager.WKConfigListener() {
        @Override
        public void onConfigReady() {
            Log.d(TAG,"加载配置成功");
        }

        @Override
        public void onNetworkError() {
            loadConfig();
            Log.d(TAG,"加载配置失败");
        }

        @Override
        public void onNetworkJsonError() {
            loadConfig();
            Log.d(TAG,"加载配置失败");
        }

    };

}
