// Stands in for ActiveAndroid's util.SQLiteUtils (com.activeandroid, not served): a raw SQL query
// whose rows fill models of the given class (columns matched to @Column names, Id to the id).
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class SQLiteUtils {

    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] selectionArgs) {
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs);
        try {
            return TableInfo.of(type).load(cursor);
        } finally {
            cursor.close();
        }
    }
}
