// Stands in for ActiveAndroid's Model (com.activeandroid, not served): a row of the table its
// @Table names; save() inserts it, or updates the row with its Id once it has one.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * A failed insert or update throws (android.database.SQLException), so a save inside a
     * transaction that fails leaves the transaction unmarked and it rolls back.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            // ActiveAndroid's save calls insert, which returns -1 on failure instead of throwing.
            mId = db.insertOrThrow(info.name, null, info.values(this));
        } else {
            db.update(info.name, info.values(this), "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }
}
