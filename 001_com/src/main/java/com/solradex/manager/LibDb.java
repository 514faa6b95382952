package com.solradex.manager;

import java.util.HashMap;

public class LibDb {

    /**
     * One manager is kept for each DbConfig, matched by the config's equals and hashCode.
     */
    private static final HashMap<LibDbManager.DbConfig, LibDbManager> DBM_MAP = new HashMap<LibDbManager.DbConfig, LibDbManager>();


    public static LibDbManager getLibDbManager(LibDbManager.DbConfig dbConfig) {
        LibDbManager libDbm = DBM_MAP.get(dbConfig);
        if (libDbm == null) {
            libDbm = new LibDbManager(dbConfig);
            DBM_MAP.put(dbConfig, libDbm);
        } else {
            // On a cache hit, the existing manager is given the caller's config instance instead
            // of creating a new manager.
            libDbm.setDbConfig(dbConfig);
        }
        return libDbm;
    }

    /**
     * Drops a closed manager, so that the next call for its config opens the database again.
     */
    static void remove(LibDbManager libDbm) {
        DBM_MAP.values().remove(libDbm);
    }

}
