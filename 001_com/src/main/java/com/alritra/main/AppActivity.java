package com.alritra.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.nativeIO.NativeOut;
import com.alritra.texas.ssjj.R;
import com.qihoo.sdk.report.QHStatAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The main activity: the engine's activity, joined to the bridge, the third SDKs and the
 * statistics SDK. It shows the splash until the engine asks to hide it (hideSplashView).
 */
public class AppActivity extends Cocos2dxActivity {
	private ImageView splashView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeOut.init(this);
		ThirdSDKManager.onActivityCreate(this);
		splashView = new ImageView(this);
		splashView.setImageResource(R.drawable.splash_alritra);
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Removes the splash; callable from any thread, the removal runs on the UI thread. */
	public void hideSplashView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (splashView != null) {
					((ViewGroup) splashView.getParent()).removeView(splashView);
					splashView = null;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		QHStatAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		QHStatAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThirdSDKManager.onConfigurationChanged(newConfig);
	}
}
