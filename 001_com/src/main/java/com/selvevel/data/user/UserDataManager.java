/*
 * Keeps the app's user record as a single-entry store on top of GPDataManager. The private
 * constructor opens the database with UserDataConfig's settings and loads the stored rows.
 * updateData clears earlier entries, stores the new user, caches it in mUserData, and hands
 * saveDatas to LibTaskController. The encryptor and decryptor pass data through unchanged.
 */
package com.selvevel.data.user;

import android.text.TextUtils;

import com.solradex.framework.data.GPData;
import com.solradex.framework.data.GPDataManager;
import com.solradex.manager.LibTaskController;

public class UserDataManager extends GPDataManager {

    private static UserDataManager instance;

    /**
     * Set only by updateData, so rows loaded from the database in the constructor are not
     * reflected here.
     */
    private UserData mUserData;

    private UserDataManager() {
        super(UserData.class);
        openDbWithConfig(UserDataConfig.getDbConfig());
        super.loadDatas();
    }

    public UserData getUserData() {
        return this.mUserData;
    }

    public UserData getCurrentUser(){
        // Reads the last loaded entry, e.g. with 3 entries it returns index 2; with none it
        // returns null.
        return getDataCount() <=0 ? null : (UserData)getData(getDataCount()-1);
    }

    /**
     * Synchronized, so concurrent first calls create just one instance and open the database once.
     */
    synchronized public static UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    @Override
    public GPData encryptor(GPData data) {
        return data;
    }

    @Override
    public GPData decryptor(GPData data) {
        return data;
    }

    public boolean hasLogin() {
        // Checks only the in-memory user from updateData; a non-empty qid is required, so a user
        // whose qid is "" counts as not logged in.
        return this.getUserData() != null
                && !TextUtils.isEmpty(this.getUserData().getQid());
    }

    @Override
    public void updateData(GPData data) {
        // Earlier entries are cleared before the new one is added, so getCurrentUser's last-index
        // read returns this user.
        this.removeAllData(false);
        super.updateData(data);
        this.mUserData = (UserData)data;
        // Saving is handed to LibTaskController instead of running inline, so the in-memory user
        // is updated before the data is written.
        LibTaskController.run(new Runnable() {
            @Override
            public void run() {
                UserDataManager.this.saveDatas();
            }
        });
    }
}
