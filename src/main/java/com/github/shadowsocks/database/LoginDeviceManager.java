/*
 * Stores login device rows through the device DAO of the shared DBHelper and notifies registered
 * listeners after each create. Creating a device keeps the existing rows; deletion matches on
 * device_id, and updates match on primary key. Errors are logged and tracked instead of thrown, so
 * callers get false, null or the object they passed in.
 */
package com.github.shadowsocks.database;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.VayLog;
import com.hw.houwang.bean.LoginDevice;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginDeviceManager {
    public static interface LoginDeviceAddedListener {
        void onLoginDeviceAdded(LoginDevice device);
    }

    private static final String TAG = "LoginDeviceManager";

    private final DBHelper dbHelper;

    private List<LoginDeviceAddedListener> mLoginDeviceAddedListeners;

    public LoginDeviceManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        mLoginDeviceAddedListeners = new ArrayList<>(20);
    }

    public LoginDevice createLoginDevice(final LoginDevice loginDevice) {
        LoginDevice newDevice = loginDevice;
        if (newDevice == null)
            newDevice = new LoginDevice();
        // The caller's object is changed in place: its id is set to 0 before createOrUpdate,
        // whatever value it held.
        newDevice.id = 0;
        try {
            dbHelper.loginDeviceDao.createOrUpdate(newDevice);
            // Listeners run synchronously after the write. An exception from one is caught below
            // and logged, and the device is still returned.
            invokeLoginDeviceAdded(newDevice);
        } catch (final Exception ex) {
            VayLog.e(TAG, "addLoginDevice", ex);
            ShadowsocksApplication.app.track(ex);
        }

        return newDevice;
    }

    public boolean delLoginDevice(LoginDevice loginDevice) {
        try {
            final DeleteBuilder<LoginDevice, Integer> deleteBuilder = dbHelper.loginDeviceDao.deleteBuilder();
            // This deletes every row with this device_id, and zero matches still return true. A
            // null argument throws inside the try and yields false.
            deleteBuilder.where().eq( "device_id", loginDevice.getDevice_id());
            deleteBuilder.delete();
        } catch (final Exception ex) {
            VayLog.e(TAG, "delLoginDevice", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }

        return true;
    }
    public boolean updateLoginDevice(LoginDevice account) {
        try {
            // Rows are matched by the object's primary key id.
            dbHelper.loginDeviceDao.update(account);
        } catch (final Exception ex) {
            VayLog.e(TAG, "updateLoginDevice", ex);
            ShadowsocksApplication.app.track(ex);
            return false;
        }
        return true;
    }

    public List<LoginDevice> getCurrentLoginDeviceAll() {
        List<LoginDevice> returnList = null;
        try {
            // Callers must check for null, which is returned when the query throws SQLException.
            returnList = dbHelper.loginDeviceDao.queryBuilder().query();
        } catch (SQLException e) {
            VayLog.e(TAG, "getCurrentLoginDeviceAll", e);
            ShadowsocksApplication.app.track(e);
        }
        return returnList;
    }



    /**
     * Adds a listener which will be notified on login device addition.
     * Listeners will be invoked in the order that they were added.
     */
    public void addLoginDeviceAddedListener(LoginDeviceAddedListener listener) {
        if (mLoginDeviceAddedListeners == null) return;
        // The duplicate check uses equals, so registering the same listener again has no effect.
        if (!mLoginDeviceAddedListeners.contains(listener)) {
            mLoginDeviceAddedListeners.add(listener);
        }
    }

    /**
     * Triggers listeners that the LoginDevice addition is finished.
     */
    private void invokeLoginDeviceAdded(LoginDevice device) {
        if (mLoginDeviceAddedListeners == null || mLoginDeviceAddedListeners.isEmpty())
            return;
        // Listeners are called in insertion order, and null entries are skipped.
        for (LoginDeviceAddedListener mLoginDeviceAddedListener : mLoginDeviceAddedListeners) {
            if (mLoginDeviceAddedListener != null)
                mLoginDeviceAddedListener.onLoginDeviceAdded(device);
        }
    }

}
