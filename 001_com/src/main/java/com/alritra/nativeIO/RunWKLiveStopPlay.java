/*
 * Stops playback through the SELVEVEL singleton, ignoring every parameter in the request.
 */
package com.alritra.nativeIO;

import com.syneria.sdk.SELVEVEL;

import java.util.Map;

class RunWKLiveStopPlay implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {
        SELVEVEL.getInstance().stopPlay();
    }

}
