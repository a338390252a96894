/*
 * Runnable that, while holding the lock returned by this.a.e.f(), runs three early-exit checks and
 * then reads the ids of rows marked invalidated = 1 from room_table_modification_log. After the
 * lock is released, the resulting id set is passed to the value of each entry in this.a.k. The
 * compareAndSet from true to false on this.a.f means a run only proceeds when that flag was set,
 * and it clears the flag.
 */
package androidx.room;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

class f_2 implements Runnable {
    final g_2 a;

    f_2(g_2 invalidationTracker) {
        this.a = invalidationTracker;
    }

    // Reads the ids of the tables flagged as invalidated in the modification log.
    private Set<Integer> a() {
        Set<Integer> set = new b.e.d_2<>();
        Cursor cursor = this.a.e.a(new b.o.a.a_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                // The id is read from column 0 of each matching row.
                set.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        // The call on this.a.h happens only when at least one row matched.
        if (!set.isEmpty()) {
            this.a.h.a();
        }
        return set;
    }

    @Override
    public void run() {
        Lock closeLock = this.a.e.f();
        Set<Integer> itemKeySet = null;
        try {
            closeLock.lock();
            try {
                // Each early return leaves itemKeySet null and still releases the lock through the
                // outer finally, so no observer is called.
                if (!this.a.a()) {
                    return;
                }
                if (!this.a.f.compareAndSet(true, false)) {
                    return;
                }
                if (this.a.e.i()) {
                    return;
                }
                if (this.a.e.g) {
                    // When this.a.e.g is true, the read runs between c() and f() on the object
                    // from this.a.e.g().a(), and e() is reached only if the read does not throw.
                    b.o.a.b_2 writableDatabase = this.a.e.g().a();
                    writableDatabase.c();
                    try {
                        itemKeySet = a();
                        writableDatabase.e();
                    } finally {
                        writableDatabase.f();
                    }
                } else {
                    itemKeySet = a();
                }
            } catch (IllegalStateException illegalStateException) {
                Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", illegalStateException);
            } catch (SQLiteException sQLiteException) {
                Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", sQLiteException);
            }
        } finally {
            closeLock.unlock();
        }
        // Observers are notified once the close lock has been released.
        if (itemKeySet != null && !itemKeySet.isEmpty()) {
            b.b.a.b.b_2<g_2.b_2, g_2.c_2> observerMap = this.a.k;
            // The loop holds the map's monitor while iterating, and every value receives the same
            // id set.
            synchronized (observerMap) {
                Iterator<Map.Entry<g_2.b_2, g_2.c_2>> it = this.a.k.iterator();
                while (it.hasNext()) {
                    it.next().getValue().a(itemKeySet);
                }
            }
        }
    }
}
