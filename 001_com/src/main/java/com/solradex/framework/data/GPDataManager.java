/*
 * Keeps an in-memory list of GPData records plus a trash list of records removed since the last
 * load, and syncs both with a database opened through LibDb. Callers open the database first;
 * loadDatas then fills the live list through decryptor. updateData and removeData move records
 * between the two lists, and saveDatas deletes trashed records and writes live ones through
 * encryptor. Subclasses supply the encryptor and decryptor pair, and the sort methods order the
 * live list by getDataWeight.
 */
package com.solradex.framework.data;

import com.engine.logger.XLog;
import com.solradex.manager.LibDb;
import com.solradex.manager.LibDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GPDataManager {
    private Class<? extends GPData> dataType;
    private List<GPData> datas;
    private List<GPData> trushes;
    private LibDbManager db;

    public GPDataManager(Class<? extends GPData> type) {
        dataType = type;
        // Each list is a synchronized wrapper, and methods that check one list and then change the
        // other also lock the manager, so the pair stays consistent.
        datas = Collections.synchronizedList(new ArrayList<GPData>());
        trushes = Collections.synchronizedList(new ArrayList<GPData>());
    }

    public synchronized void openDbWithFilePath(String dbDir, String dbName) {
        File dbDirFile = new File(dbDir);
        LibDbManager.DbConfig dbconfig = new LibDbManager.DbConfig();
        dbconfig.setDbDir(dbDirFile);
        dbconfig.setDbName(dbName);
        db = LibDb.getLibDbManager(dbconfig);
    }

    public synchronized void openDbWithConfig(LibDbManager.DbConfig config) {
        if (config != null) {
            db = LibDb.getLibDbManager(config);
        } else {
            XLog.warn("LiveFramework", "config is null, openDb failed!");
        }
    }

    public synchronized void updateData(GPData data) {
        // Re-adding a trashed record takes it out of the trash so saveDatas will not delete it;
        // contains uses equals, so a record equal to one already live is not added twice.
        if (isInTrush(data)) {
            trushes.remove(data);
        }

        if (!isInData(data)) {
            datas.add(data);
        }
    }

    public boolean isInTrush(GPData data) {
        return trushes.contains(data);
    }

    public boolean isInData(GPData data) {
        return datas.contains(data);
    }

    public synchronized void removeData(GPData data) {
        // Only a record actually present in the live list goes to the trash, so removing an
        // unknown record leaves both lists unchanged.
        if (datas.remove(data)) {
            trushes.add(data);
        }
    }

    public synchronized void removeData(int position) {
        // Out-of-range positions such as -1 or the list size are ignored without error.
        if (position > -1 && position < datas.size()) {
            GPData data = datas.get(position);
            if (datas.remove(data)) {
                trushes.add(data);
            }
        }
    }

    public synchronized void removeAllData(boolean moveType) {
        // Passing false moves every live record to the trash so the next save deletes them;
        // passing true empties the trash too, so a save then touches no rows.
        if (!moveType) {
            trushes.addAll(datas);
        } else {
            trushes.clear();
        }

        datas.clear();
    }

    public synchronized int getDataCount() {
        return datas.size();
    }

    public synchronized GPData getData(int position) {
        return (position > -1 && position < datas.size()) ? datas.get(position) : null;
    }

    public synchronized int getTrushCount() {
        return trushes.size();
    }

    public synchronized GPData getTrush(int position) {
        return (position > -1 && position < trushes.size()) ? trushes.get(position) : null;
    }

    public synchronized List<GPData> getDatas() {
        // Returns the live list itself, so changes made through it skip the trash bookkeeping.
        return datas;
    }

    public synchronized void saveDatas() {
        // Without an open database the save does nothing; the trash is not cleared afterwards, so
        // a later save issues the deletes again.
        if (null != db) {
            for (GPData data : trushes) {
                db.delete(data);
            }

            for (GPData data : datas) {
                db.saveOrUpdate(encryptor(data));
            }
        }
    }

    public synchronized void dropTable() {
        if (dataType != null && db != null) {
            db.dropTable(dataType);
        }
    }

    public synchronized void loadDatas() {
        if (null != db) {
            // Loading throws away unsaved in-memory changes, pending deletions included, before
            // reading every stored row of dataType.
            trushes.clear();
            datas.clear();
            List<? extends GPData> storedDatas = db.findAll(dataType);
            if (null != storedDatas) {
                for (GPData data : storedDatas) {
                    datas.add(decryptor(data));
                }
            }
        }
    }

    public void sortAsBig() {
        Collections.sort(datas, bigWeightComparator);
    }

    public void sortAsSmall() {
        Collections.sort(datas, smallWeightComparator);
    }

    private Comparator<GPData> bigWeightComparator = new Comparator<GPData>() {
        @Override
        public int compare(GPData lhs, GPData rhs) {
            // Heavier records sort first: lhs weight 5 against rhs weight 3 returns -1, putting
            // lhs ahead.
            return (lhs.getDataWeight() == rhs.getDataWeight()) ? 0 : (lhs.getDataWeight() < rhs.getDataWeight()) ? 1 : -1;
        }
    };

    private Comparator<GPData> smallWeightComparator = new Comparator<GPData>() {
        @Override
        public int compare(GPData lhs, GPData rhs) {
            // Lighter records sort first, the mirror of the comparator above.
            return (lhs.getDataWeight() == rhs.getDataWeight()) ? 0 : (lhs.getDataWeight() > rhs.getDataWeight()) ? 1 : -1;
        }
    };

    public abstract GPData encryptor(GPData data);

    public abstract GPData decryptor(GPData data);
}
