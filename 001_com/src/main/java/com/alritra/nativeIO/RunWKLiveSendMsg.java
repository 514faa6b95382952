/*
 * Sends "content" as a chat message, but only when "hostYid", "yid" and "content" are all present,
 * even though only content is used.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveSendMsg implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {
        // This logs before the key check, so a missing content prints null.
        Log.d(TAG,"即将发送消息,content="+param.get("content"));
        if (param.containsKey("hostYid")&&param.containsKey("yid")&&param.containsKey("content")){
            //发送消息
            String content = param.get("content").toString();
            SELVEVEL.getInstance().sendMessage(content);
            Log.d(TAG,"发送消息");
        }
    }
}
