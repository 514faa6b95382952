package com.alritra.nativeIO;

import java.util.Map;

/**
 * One bridge command: NativeIn hands it the parsed JSON of the engine's call.
 */
interface RunCmd {
	String TAG = "RunCmd";

	void run(Map<String, Object> param);
}
