/*
 * Logs every parameter, including "cmd", then sends the "ext" value as a room-entry message;
 * without "ext" nothing is sent.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveSendRoomEnter implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {

        for (Map.Entry<String, Object> entry : param.entrySet()){
            Log.d(TAG,entry.getKey()+" = "+entry.getValue());
        }
        // An empty map only produces a log line.
        if (param.isEmpty()){
            Log.d(TAG,"map is Empty!!!");
        }else {
            if (param.containsKey("ext")){
                String content = param.get("ext").toString();
                SELVEVEL.getInstance().sendEnterRoomMessage(content);
                Log.d(TAG,"发送用户进入房间的消息,content="+content);
            }
        }

    }

}
