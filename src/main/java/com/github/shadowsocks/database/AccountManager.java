/*
 * Replaces the stored accounts with one new account through the ORMLite account DAO held by the
 * shared DBHelper, then synchronously notifies registered listeners. The column updates change
 * only rows whose user_id equals the static ShadowsocksApplication.user_id, so that value must be
 * set before they are called. Database errors are logged and tracked rather than thrown, so
 * callers get false, null or the account they passed in.
 */
package com.github.shadowsocks.database;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.VayLog;
import com.hw.houwang.bean.Account;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    public static interface AccountAddedListener {
        void onAccountAdded(Account account);
    }

    private static final String TAG = "AccountManager";

    private final DBHelper dbHelper;

    /**
     * Listeners are kept in registration order without duplicates; the initial capacity of 20 is
     * not a limit.
     */
    private List<AccountAddedListener> mAccountAddedListeners;

    public AccountManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        mAccountAddedListeners = new ArrayList<>(20);
    }

    public Account createAccount(final Account account) {
        Account newAccount = account;
        if (newAccount == null)
            newAccount = new Account();
        // The caller's object is changed in place here, because newAccount is the same reference;
        // any id it carried is replaced by 0 before storing.
        newAccount.id = 0;

        try {
            // Existing rows are removed first, and a null list from a failed query skips that
            // step. Each delete matches on user_id, so one call can remove several rows that share
            // it.
            List<Account> list = getCurrentAccountAll();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    delAccount(list.get(i));
                }
            }
            dbHelper.accountDao.createOrUpdate(newAccount);
            // Listeners run on the calling thread after the write. An exception thrown by one is
            // caught below and logged, and the account is still returned.
            invokeAccountAdded(newAccount);
        } catch (final Exception ex) {
            VayLog.e(TAG, "addAccount", ex);
            ShadowsocksApplication.app.track(ex);
        }

        return newAccount;
    }

    public boolean delAccount(Account account) {
        try {
            final DeleteBuilder<Account, Integer> deleteBuilder = dbHelper.accountDao.deleteBuilder();
            // This matches the user_id column, not the primary key. A null account throws inside
            // the try, and the method returns false.
            deleteBuilder.where().eq( "user_id",account.getUser_id());
            // re is the number of rows removed; zero still counts as success.
            int re = deleteBuilder.delete();
            System.out.println("delAccount-re = "+re);
        } catch (final Exception ex) {
            VayLog.e(TAG, "delAccount", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }

        return true;
    }

    public boolean updateAccountToken(String token) {
        try {
            UpdateBuilder<Account, Integer> ub = dbHelper.accountDao.updateBuilder();
            // If no row has the current user_id, nothing changes and the method still returns
            // true.
            ub.updateColumnValue("access_token",token).where().eq("user_id",ShadowsocksApplication.user_id);
            ub.update();
        } catch (final Exception ex) {
            VayLog.e(TAG, "updateAccount", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
        return true;
    }
    /**
     * 更新账户字段值
     */
    public boolean updateAccount(String columnName,String value) {
        try {
            UpdateBuilder<Account, Integer> ub = dbHelper.accountDao.updateBuilder();
            // columnName goes straight to ORMLite as the column to set. A name that is not in the
            // account table throws, and the method returns false.
            ub.updateColumnValue(columnName,value).where().eq("user_id",ShadowsocksApplication.user_id);
            ub.update();
        } catch (final Exception ex) {
            VayLog.e(TAG, "updateAccount", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
        return true;
    }

    public boolean updateAccount(Account account) {
        try {
            // Rows are matched by the object's primary key id.
            dbHelper.accountDao.update(account);
        } catch (final Exception ex) {
            VayLog.e(TAG, "updateAccount", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
        return true;
    }


    public List<Account> getCurrentAccountAll() {
        List<Account> returnList = null;
        try {
            // This returns every stored row, not just the current user's, and null when the query
            // throws.
            returnList = dbHelper.accountDao.queryBuilder().query();
        } catch (SQLException e) {
            VayLog.e(TAG, "getCurrentAccountAll", e);
            ShadowsocksApplication.app.track(e);
        }
        return returnList;
    }



    /**
     * Adds a listener which will be notified on account addition.
     * Listeners will be invoked in the order that they were added.
     */
    public void addAccountAddedListener(AccountAddedListener listener) {
        if (mAccountAddedListeners == null) return;
        // contains uses equals, so registering an equal listener a second time is ignored.
        if (!mAccountAddedListeners.contains(listener)) {
            mAccountAddedListeners.add(listener);
        }
    }

    /**
     * Triggers listeners that the Account addition is finished.
     */
    private void invokeAccountAdded(Account account) {
        if (mAccountAddedListeners == null || mAccountAddedListeners.isEmpty())
            return;
        for (AccountAddedListener mAccountAddedListener : mAccountAddedListeners) {
            // Null entries are skipped.
            if (mAccountAddedListener != null)
                mAccountAddedListener.onAccountAdded(account);
        }
    }

}
