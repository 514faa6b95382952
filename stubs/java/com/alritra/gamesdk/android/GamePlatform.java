package com.alritra.gamesdk.android;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game platform's server side (accounts, profiles, friends, shop): plain and
 * in-memory. It keeps what it is sent and answers from that, in the form NativeOut reads:
 * {"result":{...}} on success, {"error":{"code":N,"info":"...","tips":"..."}} on failure.
 * The shop's catalogue is the one thing no call sends: it is the platform's own data. Every
 * account, profile, friend and shop call needs init and a signed-in user. Billing answers unpaid
 * unless a test calls setPaid(true).
 */
public class GamePlatform {
	private static final GamePlatform ins = new GamePlatform();
	public static final int ERR_STATE = 1, ERR_REFUSED = 2, ERR_UNPAID = 3;
	/** The shop's catalogue: price in cents, amount of coins or diamonds bought. */
	private static final String CATALOGUE = "[{\"productId\":\"coin_60\",\"kind\":\"coin\",\"price\":600,\"amount\":60000},"
			+ "{\"productId\":\"coin_300\",\"kind\":\"coin\",\"price\":3000,\"amount\":330000},"
			+ "{\"productId\":\"diamond_10\",\"kind\":\"diamond\",\"price\":100,\"amount\":10},"
			+ "{\"productId\":\"diamond_60\",\"kind\":\"diamond\",\"price\":600,\"amount\":66}]";

	private JSONObject user = null;
	private String appKey = null;
	private String channel = null;
	private boolean paid = false;
	private int serial = 0;
	private View floatWnd = null;
	private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> requests = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** Invitations, complaints, logs, shares and third SDK calls, in the order sent. */
	private final JSONArray records = new JSONArray();

	public static GamePlatform getIns() {
		return ins;
	}

	/** Signs the given platform id in; the bundle's strings become the user's fields. */
	public synchronized JSONObject signIn(String id, Bundle info) {
		JSONObject u = new JSONObject();
		if (info != null) {
			for (String key : info.keySet()) {
				put(u, key, info.get(key));
			}
		}
		// the platform id wins over a "uid" field of the bundle
		user = put(u, "uid", id);
		return u;
	}

	public synchronized void signOut() {
		user = null;
	}

	/** The signed-in user, or null. */
	public synchronized JSONObject getUser() {
		return user;
	}

	/** Only test code calls this: the billing then answers paid. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized void init(String appKey, String channel) {
		this.appKey = appKey;
		this.channel = channel;
	}

	public synchronized String upgradeAccount(String account, String password) {
		JSONObject me = me();
		if (me == null || me.has("account") || passwords.containsKey(account) || password.isEmpty()) {
			return refused(me, "account " + account + " can not be set");
		}
		passwords.put(account, password);
		return ok(put(me, "account", account));
	}

	public synchronized String bindMobile(String mobile) {
		return mobile.matches("\\d{11}") ? setUserInfo(obj("mobile", mobile)) : refused(me(), "bad mobile " + mobile);
	}

	/** Stores the given fields in the signed-in user's profile; answers the profile. */
	public synchronized String setUserInfo(JSONObject fields) {
		JSONObject me = me();
		fields.remove("uid");
		if (me == null || fields.length() == 0) {
			return refused(me, "no profile fields");
		}
		return ok(put(me, fields));
	}

	/** Stores the path of the picture file in the profile field. */
	public synchronized String storePicture(String field, String path) {
		if (!new File(path).isFile()) {
			return refused(me(), "no picture at " + path);
		}
		return setUserInfo(obj(field, path));
	}

	public synchronized String getUsers(List<?> uids) {
		JSONObject me = me();
		if (me == null) {
			return refused(null, "");
		}
		JSONArray users = new JSONArray();
		for (Object uid : uids) {
			if (profiles.containsKey(uid.toString())) {
				users.put(profiles.get(uid.toString()));
			}
		}
		return ok(obj("users", users));
	}

	public synchronized String addFriend(String uid) {
		JSONObject me = me();
		if (me == null || uid.equals(uid(me)) || set(friends, uid(me)).contains(uid)) {
			return refused(me, "can not add " + uid);
		}
		set(requests, uid).add(uid(me));
		return ok(obj("uid", uid));
	}

	public synchronized String deleteFriend(String uid) {
		JSONObject me = me();
		if (me == null || !set(friends, uid(me)).remove(uid)) {
			return refused(me, uid + " is no friend");
		}
		set(friends, uid).remove(uid(me));
		return ok(obj("uid", uid));
	}

	/** Accepts or refuses the friend request that uid sent to the signed-in user. */
	public synchronized String verifyFriendRequest(String uid, boolean agree) {
		JSONObject me = me();
		if (me == null || !set(requests, uid(me)).remove(uid)) {
			return refused(me, "no request from " + uid);
		}
		if (agree) {
			set(friends, uid(me)).add(uid);
			set(friends, uid).add(uid(me));
		}
		return ok(put(obj("uid", uid), "agree", agree));
	}

	public synchronized String getFriends() {
		JSONObject me = me();
		return me == null ? refused(null, "") : ok(obj("friends", users(set(friends, uid(me)))));
	}

	public synchronized String getFriendRequests() {
		JSONObject me = me();
		return me == null ? refused(null, "") : ok(obj("requests", users(set(requests, uid(me)))));
	}

	public synchronized String reportLocation(double lat, double lng) {
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return refused(me(), "bad location");
		}
		return setUserInfo(put(obj("lat", lat), "lng", lng));
	}

	/** The other users that reported a location, nearest first, each with its distance in metres. */
	public synchronized String getNearbyPlayers() {
		JSONObject me = me();
		if (me == null || !me.has("lat")) {
			return refused(me, "no location reported");
		}
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject p : profiles.values()) {
			if (p != me && p.has("lat")) {
				float[] d = new float[1];
				Location.distanceBetween(me.optDouble("lat"), me.optDouble("lng"), p.optDouble("lat"), p.optDouble("lng"), d);
				near.add(put(copy(p), "distance", (double) d[0]));
			}
		}
		near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		return ok(obj("players", new JSONArray(near)));
	}

	/** Keeps the contacts' mobile numbers; answers each with the uid of the user bound to it, if any. */
	public synchronized String postContacts(List<?> mobiles) {
		JSONObject me = me();
		if (me == null) {
			return refused(null, "");
		}
		JSONArray list = new JSONArray();
		for (Object m : mobiles) {
			set(contacts, uid(me)).add(m.toString());
			JSONObject c = obj("mobile", m.toString());
			for (JSONObject p : profiles.values()) {
				if (m.toString().equals(p.optString("mobile"))) {
					put(c, "uid", uid(p));
				}
			}
			list.put(c);
		}
		return ok(obj("contacts", list));
	}

	/** Records an invitation to a user (by uid) or to a contact given before (by mobile). */
	public synchronized String invite(String key, String to) {
		JSONObject me = me();
		if (me == null || to.equals(uid(me)) || ("mobile".equals(key) && !set(contacts, uid(me)).contains(to))) {
			return refused(me, "can not invite " + to);
		}
		return record("invite", key, to);
	}

	/** Keeps the signed-in user's score; answers all scores, highest first, and the user's place. */
	public synchronized String getRank(double score) {
		JSONObject me = me();
		if (me == null) {
			return refused(null, "");
		}
		put(me, "score", score);
		List<JSONObject> rank = new ArrayList<JSONObject>();
		JSONObject mine = null;
		for (JSONObject p : profiles.values()) {
			if (p.has("score")) {
				rank.add(put(obj("uid", uid(p)), "score", p.optDouble("score")));
				mine = p == me ? rank.get(rank.size() - 1) : mine;
			}
		}
		rank.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
		return ok(put(obj("rank", new JSONArray(rank)), "myRank", rank.indexOf(mine) + 1));
	}

	/** The platform's page ("bbs" or "service") for the signed-in user. */
	public synchronized String getPageUrl(String page) {
		JSONObject me = me();
		return me == null ? refused(null, "")
				: ok(obj("url", "http://platform.example/" + page + "?appKey=" + appKey + "&channel=" + channel + "&uid=" + uid(me)));
	}

	/** Shows the platform's float window over the activity (on its UI thread). */
	public void showFloatWnd(final Activity act) {
		act.runOnUiThread(() -> {
			if (floatWnd == null || floatWnd.getContext() != act) {
				ImageView v = new ImageView(act);
				v.setImageResource(act.getApplicationInfo().icon);
				act.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				floatWnd = v;
			}
		});
	}

	public void hideFloatWnd() {
		final View v = floatWnd;
		if (v != null) {
			((Activity) v.getContext()).runOnUiThread(() -> {
				((ViewGroup) v.getParent()).removeView(v);
				floatWnd = null;
			});
		}
	}

	/** The shop's products of the given kind ("coin", "diamond"), or all when kind is null. */
	public synchronized String getProducts(String kind) {
		return me() == null ? refused(null, "") : ok(obj("products", new JSONArray(catalogue(kind))));
	}

	/** Billing: pays for the product; diamonds bought go to the user's balance. */
	public synchronized String pay(String productId) {
		JSONObject me = me();
		JSONObject product = null;
		for (JSONObject p : catalogue(null)) {
			if (productId.equals(p.optString("productId"))) {
				product = p;
			}
		}
		if (me == null || product == null) {
			return refused(me, "no product " + productId);
		}
		if (!paid) {
			return error(ERR_UNPAID, "unpaid", "the payment was not made");
		}
		if ("diamond".equals(product.optString("kind"))) {
			put(me, "diamonds", me.optInt("diamonds") + product.optInt("amount"));
		}
		return ok(put(put(product, "orderId", "order" + (++serial)), "diamonds", me.optInt("diamonds")));
	}

	public synchronized String consumeDiamonds(int count) {
		JSONObject me = me();
		if (me == null || count <= 0 || me.optInt("diamonds") < count) {
			return refused(me, "not enough diamonds");
		}
		put(me, "diamonds", me.optInt("diamonds") - count);
		return ok(obj("diamonds", me.optInt("diamonds")));
	}

	/** Records a share, a log line, a complaint (not of oneself) or a call for the third SDK. */
	public synchronized String record(String kind, String... keyValues) {
		JSONObject me = me();
		JSONObject r = obj("kind", kind);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(r, keyValues[i], keyValues[i + 1]);
		}
		if (me == null || ("complaint".equals(kind) && uid(me).equals(r.optString("uid")))) {
			return refused(me, "can not record " + kind);
		}
		records.put(put(r, "from", uid(me)));
		return ok(r);
	}

	/** The signed-in user's profile, made from the user on first use; null before init or sign-in. */
	private JSONObject me() {
		if (appKey == null || user == null) {
			return null;
		}
		return profiles.computeIfAbsent(uid(user), k -> copy(user));
	}

	private String refused(JSONObject me, String info) {
		if (me == null) {
			return error(ERR_STATE, appKey == null ? "not initialised" : "not signed in", "sign in first");
		}
		return error(ERR_REFUSED, info, "");
	}

	private JSONArray users(Set<String> uids) {
		JSONArray list = new JSONArray();
		for (String uid : uids) {
			list.put(profiles.containsKey(uid) ? profiles.get(uid) : obj("uid", uid));
		}
		return list;
	}

	/** The catalogue's products of that kind (all when null), read afresh: pay adds to the one sold. */
	private static List<JSONObject> catalogue(String kind) {
		try {
			JSONArray all = new JSONArray(CATALOGUE);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				if (kind == null || kind.equals(all.getJSONObject(i).optString("kind"))) {
					list.add(all.getJSONObject(i));
				}
			}
			return list;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Set<String> set(Map<String, Set<String>> map, String uid) {
		return map.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	private static String uid(JSONObject u) {
		return u.optString("uid");
	}

	private static JSONObject copy(JSONObject o) {
		return put(new JSONObject(), o);
	}

	private static JSONObject put(JSONObject to, JSONObject from) {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String key = it.next();
			put(to, key, from.opt(key));
		}
		return to;
	}

	private static JSONObject obj(String key, Object value) {
		return put(new JSONObject(), key, value);
	}

	private static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String ok(JSONObject result) {
		return obj("result", result).toString();
	}

	private static String error(int code, String info, String tips) {
		return obj("error", put(put(obj("code", code), "info", info), "tips", tips)).toString();
	}
}
