/*
 * Leaves the current chat room on request, ignoring every parameter, then logs that it left.
 */
package com.alritra.nativeIO;

import com.alritra.libs.log.Log;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveChatStop implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {
        SELVEVEL.getInstance().leaveChatRoom();
        Log.d(TAG,"离开聊天室");
    }

}
