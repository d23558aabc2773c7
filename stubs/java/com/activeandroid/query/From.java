// Stands in for ActiveAndroid's query.From (com.activeandroid, not served): the WHERE (clauses
// joined by AND, values as parameters), ORDER BY and LIMIT of a Select or Delete, and running it.
package com.activeandroid.query;

import android.database.DatabaseUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> wheres = new ArrayList<String>();
    private final List<String> arguments = new ArrayList<String>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        wheres.add("(" + clause + ")");
        for (Object arg : args) {
            // Each argument is bound as String.valueOf, so Boolean true goes in as "true";
            // ActiveAndroid binds Booleans as 1 or 0.
            arguments.add(String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String table() {
        return TableInfo.of(type).name;
    }

    private String where() {
        return wheres.isEmpty() ? null : String.join(" AND ", wheres);
    }

    private String[] args() {
        return arguments.toArray(new String[0]);
    }

    /** A Select gives its rows as models; a Delete removes its rows and gives null. */
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.getDatabase().delete(table(), where(), args());
            return null;
        }
        String sql = "SELECT * FROM " + table() + (wheres.isEmpty() ? "" : " WHERE " + where())
                + (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit == null ? "" : " LIMIT " + limit);
        return SQLiteUtils.rawQuery(type, sql, args());
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }

    public int count() {
        return (int) DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(),
                "SELECT COUNT(*) FROM " + table() + (wheres.isEmpty() ? "" : " WHERE " + where()), args());
    }
}
