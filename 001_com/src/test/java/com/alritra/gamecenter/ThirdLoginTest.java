/*
 * Robolectric tests for login through the "4399" SDK held in LoginSDKs. In each test, a scripted
 * FtnnLoginSDK result is queued with nextLogin, the SDK's login runs, and the main looper is
 * drained so posted callbacks arrive. A login listener added in setUp records every callback as
 * "code msg" in heard, and tearDown removes it and settles the stat SDK so nothing carries into
 * the next test. The cases cover a sign-in, how failure codes reach the listener, switching
 * accounts, and login before any activity is started.
 */
package com.alritra.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.M4399SDK;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.android.GamePlatform;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.main.AppActivity;
import com.qihoo.sdk.report.StatTestBase;
import com.sj4399.login.FtnnLoginSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
	private final List<String> heard = new ArrayList<String>();
	private final SDKCallBack.Login listener = new SDKCallBack.Login() {
		@Override
		public void callback(int code, String msg) {
			// Code and message are joined by one space, for example "0 {...}", which later
			// assertions split with substring(2).
			heard.add(code + " " + msg);
		}
	};
	private SDKLogin sdk;

	@Before
	public void setUp() {
		SDKCallBacks.getIns().addLoginListener(listener);
		sdk = LoginSDKs.get().getSDK("4399");
	}

	@After
	public void tearDown() throws Exception {
		SDKCallBacks.getIns().removeLoginListener(listener);
		StatTestBase.settle();
	}

	private AppActivity launch() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private void login(android.content.Context ctx) {
		sdk.login(new LoginEventData.Login(ctx, null));
		// Drains the main looper so the callbacks posted by the SDK run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginFromTheAppsStartSignsThe4399UserIn() throws Exception {
		assertTrue(sdk instanceof M4399SDK);
		launch();
		AlriTraPreLoginAct pre = Robolectric.buildActivity(AlriTraPreLoginAct.class).setup().get();
		// Code 100 queued here is the result that signs "alice" in.
		FtnnLoginSDK.getInstance().nextLogin(100, "alice");
		login(pre);
		// A sign-in finishes the pre-login activity that was passed as the context.
		assertTrue(pre.isFinishing());

		String uid = FtnnLoginSDK.getInstance().getUser().getUid();
		JSONObject user = GamePlatform.getIns().getUser();
		// The platform uid is the SDK uid with a "4399:" prefix, so SDK uid "u1" becomes
		// "4399:u1", while userInfo keeps the raw uid.
		assertEquals("4399:" + uid, user.getString("uid"));
		assertEquals(uid, new JSONObject(user.getString("userInfo")).getString("uid"));
		assertEquals(1, heard.size());
		// A sign-in reaches the listener exactly once, with code 0 and the user JSON as its
		// message; substring(2) drops the "0 " prefix.
		assertTrue(heard.get(0), heard.get(0).startsWith("0 {"));
		assertEquals("4399:" + uid, new JSONObject(heard.get(0).substring(2)).getString("uid"));
	}

	@Test
	public void cancelNetworkAndOtherFailuresReachTheListener() {
		launch();
		FtnnLoginSDK.getInstance().nextLogin(101, "bob");
		login(null);
		FtnnLoginSDK.getInstance().nextLogin(102, "bob");
		login(null);
		FtnnLoginSDK.getInstance().nextLogin(7, "bob");
		login(null);
		// Codes 101 and 102 both arrive as -1, each with its own message, and 7 arrives as 1 with
		// the generic failure message; a null context works here because AppActivity already
		// exists.
		assertEquals("[-1 取消登录, -1 网络异常, 1 登录失败]", heard.toString());
	}

	@Test
	public void switchLoginLogsOutThenInAgain() throws Exception {
		launch();
		FtnnLoginSDK.getInstance().nextLogin(100, "carol");
		login(null);
		String first = GamePlatform.getIns().getUser().getString("uid");
		FtnnLoginSDK.getInstance().nextLogin(100, "dave");
		// switchLogin logs the SDK user out at once, so getUser is null before the looper runs,
		// and the new login for "dave" completes only after idle.
		sdk.switchLogin(new LoginEventData.Login(null, null));
		assertNull(FtnnLoginSDK.getInstance().getUser());
		shadowOf(Looper.getMainLooper()).idle();
		String second = GamePlatform.getIns().getUser().getString("uid");
		assertNotEquals(first, second);
		assertEquals("4399:" + FtnnLoginSDK.getInstance().getUser().getUid(), second);
		// The logout inside switchLogin adds no callback; only the two sign-ins are heard.
		assertEquals(2, heard.size());
	}

	/**
	 * Without launch() no AppActivity exists, and login with a null context is expected to throw
	 * NullPointerException.
	 */
	@Test(expected = NullPointerException.class)
	public void loginBeforeTheActivityExistsFails() {
		login(null);
	}
}
