/*
 * Connects the FtnnLoginSDK login service to the game SDK's login flow. init stores the activity,
 * initializes FtnnLoginSDK with the app key and adds a shared login listener. login closes a
 * waiting pre-login activity and opens the FtnnLoginSDK login. On success the user is handed to
 * SDKSnsLogin; any other outcome is reported through the listener held by SDKCallBacks.
 * switchLogin ends the current FtnnLoginSDK session before starting a new login.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.sj4399.login.FtnnLoginSDK;
import com.sj4399.login.listeners.UserInterface;
import com.sj4399.login.usercenter.model.User;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.util.SDKLog;

public class M4399 {


    public void init(Activity act, String appKey) {
        mAct = act;
        FtnnLoginSDK.getInstance().init(mAct, appKey);
        // Registered on the shared SDKCallBacks, so it sees login callbacks from every source;
        // whenever one carries code 3 it also logs out of FtnnLoginSDK and logs when that logout
        // completes.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                if (code == 3) {
                    FtnnLoginSDK.getInstance().doLogout(new UserInterface.OnLogoutListener() {
                        @Override
                        public void onLogout() {
                            SDKLog.i("4399_login 注销登录成功");
                        }

                    });
                }
            }
        });
    }

    /**
     * Set only by init; in this class it is used only to initialize FtnnLoginSDK.
     */
    private Activity mAct;
    /**
     * One Gson instance, reused to turn each logged-in User into the JSON stored under "userInfo".
     */
    private Gson mGson = new Gson();

    /**
     * If the event came from an AlriTraPreLoginAct, that screen is finished before the
     * FtnnLoginSDK login opens; any other context is left alone. The event's callback is then
     * passed on.
     */
    public void login(LoginEventData.Login data) {
        Context ctx = data.context;
        if (ctx instanceof AlriTraPreLoginAct) {
            ((AlriTraPreLoginAct) ctx).finish();
        }
        login(data.login);
    }

    /**
     * Maps the result code: 100 goes on to realLogin, 101 and 102 both report -1 with their own
     * message, and any other code reports 1 with a generic failure message. Every non-success
     * outcome goes to SDKCallBacks.getIns().getLoginListener().
     */
    private void login(final SDKCallBack.Login login) {
        FtnnLoginSDK.getInstance().doLogin(new UserInterface.OnLoginListener() {

            @Override
            public void onComplete(int code, User user) {
                switch (code) {
                    case 100:
                        SDKLog.i("登录成功" + user);
                        realLogin(user);
                        break;
                    case 101:
                        SDKLog.i("取消登录");
                        SDKCallBacks.getIns().getLoginListener().callback(-1, "取消登录");
                        break;
                    case 102:
                        SDKLog.i("网络异常");
                        SDKCallBacks.getIns().getLoginListener().callback(-1, "网络异常");
                        break;
                    default:
                        SDKCallBacks.getIns().getLoginListener().callback(1, "登录失败");
                        break;
                }
            }
        });
    }

    /**
     * The account id passed to snsLogin is the uid with "4399:" in front, for example uid "12345"
     * becomes "4399:12345". The bundle carries the raw uid and the whole User serialized as JSON.
     */
    private void realLogin(User user) {
        String uid = user.getUid();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("userInfo", mGson.toJson(user));

        SDKSnsLogin.getIns().snsLogin("4399:" + uid, null, bundle, null);

    }

    /**
     * The new login starts only inside the onLogout callback, so it opens after FtnnLoginSDK
     * reports that the old session has ended.
     */
    public void switchLogin(final SDKCallBack.Login login) {
        FtnnLoginSDK.getInstance().doLogout(new UserInterface.OnLogoutListener() {
            @Override
            public void onLogout() {
                SDKLog.i("4399_login 注销登录成功");
                M4399.this.login(login);
            }

        });
    }
}
