/*
 * Wraps one xUtils DbManager, opened in the constructor from a DbConfig, and exposes its save,
 * delete, query and raw SQL calls with every library exception caught and logged instead of
 * thrown. Failures show up only as a no-op, a null result or -1. If opening the database fails,
 * every later call behaves that way. DbConfig carries the name, directory, version and upgrade
 * hook. LibSqlInfo and LibKeyValue wrap the library's SqlInfo and KeyValue so callers can build
 * bound statements for the execute methods.
 */
package com.solradex.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.engine.logger.XLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LibDbManager {
	/**
	 * The upgrade listener reads this field again at each upgrade. So setDbConfig changes which
	 * update hook runs, but not the name, directory or version already copied into mDaoConfig.
	 */
	private DbConfig mDbConfig = null;
	
	private DbManager.DaoConfig mDaoConfig = null;
	/**
	 * Null when opening failed; each wrapper below checks it first and returns its empty value
	 * (nothing, null or -1).
	 */
	private DbManager mDbManger = null;
	
	public LibDbManager(DbConfig config) {
		this.mDbConfig = config;
		
		mDaoConfig = new DbManager.DaoConfig();
		// With a null config the DaoConfig keeps the library's own defaults, and the upgrade hook
		// never runs.
		if (config != null) {
			mDaoConfig.setDbName(config.getDbName());
			mDaoConfig.setDbDir(config.getDbDir());
			mDaoConfig.setDbVersion(config.getDbVersion());
		} else {
			XLog.error("LiveFrameworkBaseLib", "Error! DbConfig is null!!");
		}
		
		this.mDaoConfig.setAllowTransaction(true);
		// Forwards the library's version change to the caller's DbUpdateListener, but only if both
		// the config and its listener are set when the upgrade happens; otherwise the upgrade does
		// nothing here.
		this.mDaoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
				if (LibDbManager.this.mDbConfig != null) {
					if (LibDbManager.this.mDbConfig.getUpdateListener() != null) {
						LibDbManager.this.mDbConfig.getUpdateListener().update(db, oldVersion, newVersion);
					}					
				}
			}
		});
		
		try {
			// x.getDb receives the fully prepared DaoConfig, so the upgrade listener must already
			// be set for it to apply to this open.
			mDbManger = x.getDb(this.mDaoConfig);
		} catch (DbException e) {
			e.printStackTrace();
			XLog.error("LiveFrameworkBaseLib", e);
		}
	}	
	
	public void setDbConfig(DbConfig config) {
		this.mDbConfig = config;
	}
	
	public DbConfig getDbConfig() {
		return this.mDbConfig;
	}
	
	public void save(Object entity) {
		if (mDbManger != null) {
			try {
				mDbManger.save(entity);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}			
	}
	
	public void saveOrUpdate(Object entity) {
		if (mDbManger != null) {
			try {
				mDbManger.saveOrUpdate(entity);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	public void replace(Object entity) {
		if (mDbManger != null) {
			try {
				mDbManger.replace(entity);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	public void deleteById(Class<?> entityType, Object idValue) {
		if (mDbManger != null) {
			try {
				mDbManger.deleteById(entityType, idValue);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	public void delete(Object entity) {
		if (mDbManger != null) {
			try {
				mDbManger.delete(entity);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	public void delete(Class<?> entityType) {
		if (mDbManger != null) {
			try {
				mDbManger.delete(entityType);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	public void update(Object entity, String... updateColumnNames) {
		if (mDbManger != null) {
			try {
				mDbManger.update(entity, updateColumnNames);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	/**
	 * Returns null both when no row matches and when the lookup fails, so callers cannot tell the
	 * two apart.
	 */
	public <T> T findById(Class<T> entityType, Object idValue) {
		T data = null;
		if (mDbManger != null) {
			try {
				data = mDbManger.findById(entityType, idValue);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		return data;
	}
	
	public <T> T findFirst(Class<T> entityType) {
		T data = null;
		if (mDbManger != null) {
			try {
				data = mDbManger.findFirst(entityType);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		return data;
	}
	
	/**
	 * Null on failure, so callers must check before iterating.
	 */
	public <T> List<T> findAll(Class<T> entityType) {
		List<T> datas = null;
		if (mDbManger != null) {
			try {
				datas = mDbManger.findAll(entityType);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		return datas;
	}
	
	/**
	 * A null Selector means the manager is not open or building it failed; chained calls on it
	 * would throw NullPointerException.
	 */
	public <T> Selector<T> selector(Class<T> entityType) {
		Selector<T> selector = null;
		if (mDbManger != null) {
			try {
				selector = mDbManger.selector(entityType);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		return selector;
	}
	
	public void dropTable(Class<?> entityType) {
		if (mDbManger != null) {
			try {
				mDbManger.dropTable(entityType);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
	}
	
	public void dropDb() {
		if (mDbManger != null) {
			try {
				mDbManger.dropDb();
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
	}
	
	/**
	 * LibDb.remove runs only after the library close succeeds; if close throws IOException, the
	 * error is logged and the instance is not passed to LibDb.remove.
	 */
	public void close() {
		if (mDbManger != null) {
			try {
				mDbManger.close();
				LibDb.remove(this);
			} catch (IOException e) {
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}	
	}
	
	/**
	 * Returns -1 for a null statement, an unopened manager or a failed execution; otherwise it
	 * returns the value from the library's executeUpdateDelete.
	 */
	public int executeUpdateDelete(LibSqlInfo lSqlInfo) {
		int result = -1;
		
		if (lSqlInfo != null && mDbManger != null) {
			try {
				SqlInfo sqlInfo = lSqlInfo.getSqlInfo();
				result = mDbManger.executeUpdateDelete(sqlInfo);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		
		return result;
	}
	
	public int executeUpdateDelete(String sql) {
		int result = -1;
		
		if (mDbManger != null) {
			try {
				result = mDbManger.executeUpdateDelete(sql);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		
		return result;
	}
	
	/**
	 * A null lSqlInfo is ignored silently, with nothing logged.
	 */
	public void execNonQuery(LibSqlInfo lSqlInfo) {
		if (lSqlInfo != null && mDbManger != null) {
			try {
				mDbManger.execNonQuery(lSqlInfo.getSqlInfo());
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
	}
	
	public void execNonQuery(String sql) {
		if (mDbManger != null) {
			try {
				mDbManger.execNonQuery(sql);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
	}
	
	/**
	 * The caller owns the returned Cursor and must close it; null means no query ran.
	 */
	public Cursor execQuery(LibSqlInfo lSqlInfo) {
		Cursor result = null;
		
		if (lSqlInfo != null && mDbManger != null) {
			try {
				result = mDbManger.execQuery(lSqlInfo.getSqlInfo());
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		
		return result;
	}
	
	public Cursor execQuery(String sql) {
		Cursor result = null;
		
		if (mDbManger != null) {
			try {
				result = mDbManger.execQuery(sql);
			} catch (DbException e) {
				e.printStackTrace();
				XLog.error("LiveFrameworkBaseLib", e);
			}
		}
		
		return result;
	}
	
	public interface DbUpdateListener {
		public void update(DbManager db, int oldVersion, int newVersion);
	}
	
	/**
	 * Builder-style settings where every setter except setUpdateListener returns this for
	 * chaining. Defaults are the name living360.db and version 1, and the directory starts null.
	 */
	public static class DbConfig {
		private String dbName = "living360.db";
		private File dbDir;
		private int dbVersion = 1;
		private DbUpdateListener updateListener;
		
		public DbConfig setDbDir(File dir) {
			this.dbDir = dir;
			return this;
		}
		
		/**
		 * A null or empty name is ignored and the previous name is kept, so the name is never
		 * empty.
		 */
		public DbConfig setDbName(String name) {
			if (!TextUtils.isEmpty(name)) {
				this.dbName = name;
			}
			return this;
		}
		
		/**
		 * Raising this above the version on disk makes the library call the upgrade hook with the
		 * old and new numbers, for example 1 and 2.
		 */
		public DbConfig setDbVersion(int version) {
			this.dbVersion = version;
			return this;
		}
		
		public File getDbDir() {
			return this.dbDir;
		}
		
		public String getDbName() {
			return this.dbName;
		}
		
		public int getDbVersion() {
			return this.dbVersion;
		}

		public DbUpdateListener getUpdateListener() {
			return updateListener;
		}

		public void setUpdateListener(DbUpdateListener updateListener) {
			this.updateListener = updateListener;
		}
	}
	
	/**
	 * Wraps one named bind argument for LibSqlInfo.
	 */
	public static class LibKeyValue {
		private KeyValue kv;
		
		public LibKeyValue(String key, Object value) {
			kv = new KeyValue(key, value);
		}
		
		public KeyValue getKeyValue() {
			return this.kv;
		}
	}
	
	/**
	 * Holds one SqlInfo that the execute methods pass straight to the library; bind arguments are
	 * appended in call order.
	 */
	public static final class LibSqlInfo {

	    private SqlInfo sqlInfo = new SqlInfo();

	    public LibSqlInfo() {
	    }

	    public LibSqlInfo(String sql) {
	        this();
	        this.sqlInfo.setSql(sql);
	    }
	    
	    public String getSql() {
	        return this.sqlInfo.getSql();
	    }

	    public void setSql(String sql) {
	    	this.sqlInfo.setSql(sql);
	    }
	    
	    public SqlInfo getSqlInfo() {
	    	return this.sqlInfo;
	    }
	    
	    public void addBindArg(LibKeyValue kv) {
	    	sqlInfo.addBindArg(kv.getKeyValue());
	    }
	    
	    /**
	     * lBindArgs must not be null; each entry is appended after any arguments already added.
	     */
	    public void addBindArgs(List<LibKeyValue> lBindArgs) {
	    	for (LibKeyValue kv : lBindArgs) {
	    		sqlInfo.addBindArg(kv.getKeyValue());
	    	}
	    }
	}
}
