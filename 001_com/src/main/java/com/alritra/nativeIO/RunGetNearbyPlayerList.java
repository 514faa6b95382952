/*
 * Asks the platform for nearby players, with no parameters, and answers with the get_nearby_player
 * success or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunGetNearbyPlayerList extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		answer(GamePlatform.getIns().getNearbyPlayers(), NativeOut.nativeOutProtocol.get_nearby_player_success_ret, NativeOut.nativeOutProtocol.get_nearby_player_failed_ret);
	}
}
