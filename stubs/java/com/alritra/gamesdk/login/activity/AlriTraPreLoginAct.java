package com.alritra.gamesdk.login.activity;

import android.app.Activity;

/**
 * Stand-in for the game platform's pre-login screen: a plain Activity that a third SDK's login
 * closes before it starts.
 */
public class AlriTraPreLoginAct extends Activity {
}
