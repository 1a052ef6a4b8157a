package com.obdevo.tv.data;

import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;

/**
 * The app's saved tables, as a whole.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    public static DataCache getInstance() {
        return instance;
    }

    /** Empties the table of the bean class; false when that fails. */
    public boolean clear(Class<?> beanClass) {
        try {
            DatabaseHelper.getInstance().getDao(beanClass).deleteBuilder().delete();
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }
}
