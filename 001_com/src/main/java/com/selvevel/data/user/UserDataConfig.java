/*
 * Builds the database config for the user store: a fixed name, version 1, and an upgrade listener.
 * On a version change, the listener reads every UserData row, drops the table, and saves each row
 * again. Stored users therefore carry over while the table is rebuilt from the current entity
 * class.
 */
package com.selvevel.data.user;

import com.solradex.manager.LibDbManager;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class UserDataConfig {

    private static final String USER_DB_NAME = "selvevel_user.db";
    private static final int USER_DB_VERSION = 1;

    /**
     * One shared instance is kept; each getDbConfig call rewrites the same fields, attaches a
     * fresh listener, and returns that same object.
     */
    private static LibDbManager.DbConfig config = new LibDbManager.DbConfig();

    public static LibDbManager.DbConfig getDbConfig(){
        config.setDbName(USER_DB_NAME);
        config.setDbVersion(USER_DB_VERSION);
        config.setUpdateListener(new LibDbManager.DbUpdateListener() {
            @Override
            public void update(DbManager db, int oldVersion, int newVersion) {
                Class cls = UserData.class;
                List<UserData> entities;
                try {
                    // If reading the rows throws, updateDB is skipped and the old table is left
                    // untouched.
                    entities = db.findAll(cls);
                    updateDB(db, entities,cls);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        return config;
    }


    private static void updateDB(DbManager db, List<?> list, Class<?> cls) {
        try {
            // A failed drop is only printed, and the rows are still saved again.
            db.dropTable(cls);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // With no rows there is nothing to restore, so the method returns right after the drop.
        if (list == null || list.size() == 0) {
            return;
        }
        for (Object obj : list) {
            try {
                db.save(obj);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
