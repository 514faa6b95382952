/*
 * Uploads the player's contact numbers to the platform and answers with the contact list success
 * or failure value.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.List;
import java.util.Map;

class RunPostFriendContact extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// contacts is a JSON array of mobile numbers (strings).
		if (param.containsKey("contacts") && param.get("contacts") instanceof List) {
			// A contacts value that is not a JSON array gets no call and no reply.
			String answer = GamePlatform.getIns().postContacts((List<?>) param.get("contacts"));
			answer(answer, NativeOut.nativeOutProtocol.get_contact_list_success_ret, NativeOut.nativeOutProtocol.get_contact_list_failed_ret);
		}
	}
}
