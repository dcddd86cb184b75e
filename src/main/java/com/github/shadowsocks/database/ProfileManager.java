/*
 * Thin wrapper over the Profile DAO in DBHelper. Every method catches any exception, logs it,
 * reports it through ShadowsocksApplication.app.track and returns null or false instead of
 * throwing. Callers therefore detect failure only through those return values, and createProfile
 * gives no signal at all.
 */
package com.github.shadowsocks.database;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.VayLog;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

public class ProfileManager {
    private static final String TAG = "ProfileManager";

    private final DBHelper dbHelper;

    public ProfileManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 以调用方设置的 id 保存, 同 id 已存在时覆盖.
     */
    public Profile createProfile(Profile profile) {
        try {
            // createOrUpdate inserts when no row has this id and updates the row otherwise. On
            // failure the same object is still returned.
            dbHelper.profileDao.createOrUpdate(profile);
        } catch (Exception ex) {
            VayLog.e(TAG, "createProfile", ex);
            ShadowsocksApplication.app.track(ex);
        }
        return profile;
    }

    public boolean updateProfile(Profile profile) {
        try {
            // Matches by id. When no row has that id nothing changes, yet the method still returns
            // true, because only an exception yields false.
            dbHelper.profileDao.update(profile);
            return true;
        } catch (Exception ex) {
            VayLog.e(TAG, "updateProfile", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
    }

    /**
     * 把所有节点的某一列设为 value
     */
    public boolean updateAllProfileByString(String columnName, String value) {
        try {
            // No where clause is added, so the update touches every row. columnName is used as a
            // column name, not a bound value, and an unknown name raises an exception that returns
            // false. The value itself is bound through SelectArg.
            UpdateBuilder<Profile, Integer> ub = dbHelper.profileDao.updateBuilder();
            ub.updateColumnValue(columnName, new SelectArg(value));
            ub.update();
            return true;
        } catch (Exception ex) {
            VayLog.e(TAG, "updateAllProfileByString", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
    }

    public Profile getProfile(int id) {
        try {
            // Returns null when no row has this id.
            return dbHelper.profileDao.queryForId(id);
        } catch (Exception ex) {
            VayLog.e(TAG, "getProfile", ex);
            ShadowsocksApplication.app.track(ex);
            return null;
        }
    }

    /**
     * 按列查第一个节点, 没有时为 null
     */
    public Profile getProfile(String columnName, int value) {
        try {
            // If several rows match, no order is given, so the database decides which one comes
            // first.
            return dbHelper.profileDao.queryBuilder().where().eq(columnName, new SelectArg(value)).queryForFirst();
        } catch (Exception ex) {
            VayLog.e(TAG, "getProfile", ex);
            ShadowsocksApplication.app.track(ex);
            return null;
        }
    }

    /**
     * 默认节点 (default_server 为 1)
     */
    public Profile getdefaultProfile() {
        return getProfile("default_server", 1);
    }

    public Profile getFirstProfile() {
        try {
            // Ascending id order returns the row with the lowest id, or null when the table is
            // empty.
            return dbHelper.profileDao.queryBuilder().orderBy("id", true).queryForFirst();
        } catch (Exception ex) {
            VayLog.e(TAG, "getFirstProfile", ex);
            ShadowsocksApplication.app.track(ex);
            return null;
        }
    }

    public boolean delAllPro() {
        try {
            // Without a where clause, the delete removes every profile row.
            dbHelper.profileDao.deleteBuilder().delete();
            return true;
        } catch (Exception ex) {
            VayLog.e(TAG, "delAllPro", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
    }
}
