/*
 * OrmLite helper for the SQLite file profile.db with three tables: Profile, Account and
 * LoginDevice. It builds one DAO per table when constructed and creates the tables the first time
 * the file is made.
 */
package com.github.shadowsocks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hw.houwang.bean.Account;
import com.hw.houwang.bean.LoginDevice;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "profile.db";
    /**
     * Raising this makes the platform call onUpgrade, which makes no schema change.
     */
    private static final int DATABASE_VERSION = 1;

    public Dao<Profile, Integer> profileDao;
    public Dao<Account, Integer> accountDao;
    public Dao<LoginDevice, Integer> loginDeviceDao;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            // The DAOs are created eagerly, so the public fields are non-null after construction.
            // A SQLException is rethrown unchecked; since ShadowsocksApplication builds this
            // helper in onCreate, that stops app startup.
            profileDao = getDao(Profile.class);
            accountDao = getDao(Account.class);
            loginDeviceDao = getDao(LoginDevice.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file does not exist yet.
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, LoginDevice.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 只有第 1 版, 无需升级
    }
}
