/*
 * Fetches products with a null argument, whereas RunRequestDiamondList passes "diamond", and sends
 * the result's fields to the engine.
 */
package com.alritra.nativeIO;

import com.alritra.gamesdk.android.GamePlatform;

import java.util.Map;

class RunGetProductlist extends RunPlatformCmd {

	@Override
	public void run(Map<String, Object> param) {
		// The one reply value serves both outcomes.
		answer(GamePlatform.getIns().getProducts(null), NativeOut.nativeOutProtocol.get_product_list_ret, NativeOut.nativeOutProtocol.get_product_list_ret);
	}
}
