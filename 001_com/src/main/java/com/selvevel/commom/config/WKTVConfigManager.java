/*
 * Keeps the single WKTVConfig row in a local database and refreshes it from the server. The shared
 * instance is built when the class loads: it opens the database, loads stored rows and seeds a
 * default row if none exist, so getConfig has a row at index 0. loadConfig sends device details,
 * derives the clock offset, replaces the in-memory row, tells the listener and then hands saving
 * to LibTaskController. Database version changes run through configUpdateListener, which rewrites
 * the stored rows.
 */
package com.selvevel.commom.config;

import android.os.Build;

import com.selvevel.commom.WKTVClient;
import com.selvevel.commom.tools.WKOSTools;
import com.solradex.framework.data.GPData;
import com.solradex.framework.data.GPDataManager;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.framework.network.GPNetwork;
import com.solradex.manager.LibDbManager;
import com.solradex.manager.LibTaskController;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public final class WKTVConfigManager extends GPDataManager {
	private static WKTVConfigManager instance = new WKTVConfigManager();

	private GPNetwork network = new GPNetwork();
	
	private LibDbManager.DbConfig config = new LibDbManager.DbConfig();
	
	private WKTVConfigManager() {
		super(WKTVConfig.class);
		config.setDbName("selvevel_config.db");
		config.setDbVersion(1);
		// configUpdateListener is declared further down but is already set here, since instance
		// field initializers run before the constructor body.
		config.setUpdateListener(configUpdateListener);
		openDbWithConfig(config);
		
		loadDatas();
		
		// A row is seeded only on an empty table, so a row stored by an earlier run is kept.
		if (getDataCount() <= 0) {
			prepareConfig();
		}
		
	}
	
	/**
	 * The default row has a clock offset of 0, so getNowTime falls back to the plain device clock.
	 */
	private void prepareConfig() {
		WKTVConfig config = new WKTVConfig();
		config.setTime(0);
		config.setChatApp("CHAT_APP_PLACEHOLDER");
		config.setChatKey("CHAT_KEY_PLACEHOLDER");
		updateData(config);
	}

	public static WKTVConfigManager getInstance() {
		return instance;
	}
	
	private LibDbManager.DbUpdateListener configUpdateListener = new LibDbManager.DbUpdateListener() {
		@Override
		public void update(DbManager db, int oldVersion, int newVersion) {
			// Reads every row before dropping the table, then saves each one back; a failed drop
			// is only logged and the saves still run.
			try {
				Class<WKTVConfig> dtConfig = WKTVConfig.class;
				List<WKTVConfig> configDataDb = db.findAll(dtConfig);
				try {
					db.dropTable(dtConfig);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				if (configDataDb == null || configDataDb.size() == 0) {
					return;
				}
				
				for (Object data : configDataDb) {
					try {
						db.save(data);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};
	
	public void loadConfig(final WKConfigListener listener) {
		network.get(new GPNetworkMessage() {
			@Override
			public String getUrl() {
				return "https://plat.example/live/index/getconfig";
			}

			@Override
			public JSONObject toJSON() {
				JSONObject json = new JSONObject();
				try {
					json.put("project", WKTVClient.getInstance().getClient());
					json.put("__version", WKOSTools.getVersion());
					json.put("__plat", WKTVClient.SIGNATURE_PLAT);
					json.put("os", WKOSTools.getOs());
					json.put("model", new StringBuilder(String.valueOf(Build.BRAND)).append("_")
							.append(Build.MODEL).toString());
				} catch (JSONException e) {
				}
				return json;
			}

			@Override
			public void dealWithNetworkResult(int status, String json) {
				if (status == GPNetworkMessage.OK) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getString("errno").equals("0")) {
							JSONObject data = jo.getJSONObject("data");
							
							Date date = new Date();
							// Example: server time 1030 with the device at 1000 gives an offset of
							// 30; without a time field the offset is 0.
							long time = date.getTime()/1000;
							
							if (data.has("time")) {
								time = Long.parseLong(data.getString("time"));
							}
							time = time - date.getTime()/1000;
							
							String chatApp = "CHAT_APP_PLACEHOLDER";
							if (data.has("chat_app")) {
								chatApp = data.getString("chat_app");
							}
							
							String chatKey = "CHAT_KEY_PLACEHOLDER";
							if (data.has("chat_key")) {
								chatKey = data.getString("chat_key");
							}

							/*直播间统计时间间隔*/
							String pull_stat_interval = "60";
							if (data.has("pull_stat_interval")) {
								pull_stat_interval = data.getString("pull_stat_interval");
							}
							
							// Old rows are cleared before the new one is added, so the fresh
							// config is the one getConfig reads at index 0.
							removeAllData(false);
							WKTVConfig config = new WKTVConfig();
							config.setTime(time);
							config.setChatApp(chatApp);
							config.setChatKey(chatKey);
							config.setPull_stat_interval(pull_stat_interval);
							updateData(config);
							// The listener hears of the new config before it is written to the
							// database, so it can be read through getConfig but is not yet stored.
							listener.onConfigReady();
							LibTaskController.run(new Runnable() {
								@Override
								public void run() {
									saveDatas();
								}
							});
							
						} else {
							// A nonzero errno is reported as a network error; only a reply that
							// fails JSON parsing reaches onNetworkJsonError.
							listener.onNetworkError();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onNetworkJsonError();
					}
				} else {
					listener.onNetworkError();
				}
			}
		});
	}

	public interface WKConfigListener {
		void onConfigReady();
		void onNetworkJsonError();
		void onNetworkError();
	}

	/**
	 * Rows are stored and read back unchanged.
	 */
	@Override
	public GPData encryptor(GPData data) {
		return data;
	}

	@Override
	public GPData decryptor(GPData data) {
		return data;
	}
	
	/**
	 * Reseeds the default row if the data was emptied, so index 0 is present.
	 */
	public WKTVConfig getConfig() {
		if (getDataCount() <= 0) {
			prepareConfig();
		}
		return (WKTVConfig)getData(0);
	}
}
