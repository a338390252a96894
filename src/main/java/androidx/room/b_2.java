package androidx.room;

public abstract class b_2<T> extends v {
    public b_2(RoomDatabase database) {
        super(database);
    }

    // Binds the entity to the shared statement, executes it and releases the statement.
    public final void a(T entity) {
        b.o.a.f_2 stmt = a();
        try {
            a(stmt, entity);
            stmt.b();
        } finally {
            a(stmt);
        }
    }

    /**
     * Subclasses bind the entity's values into the statement; this runs before execution and
     * release.
     */
    protected abstract void a(b.o.a.f_2 statement, T entity);
}
