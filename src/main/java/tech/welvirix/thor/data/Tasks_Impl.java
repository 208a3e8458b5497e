package tech.welvirix.thor.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.RoomSchemaDelegate;
import unnamed.km0;
import unnamed.mz1;
import unnamed.p02;
import unnamed.wm1;
import unnamed.y0;
import unnamed.y50;
import unnamed.yi1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Tasks_Impl extends Tasks {
    // Built with wm1 instead of TimeoutSupplier. getTaskDao reads from this holder.
    public final mz1 _taskDao = new mz1(new wm1(10, this));

    @Override
    public final km0 b() {
        LinkedHashMap tableMap = new LinkedHashMap<>();
        LinkedHashMap viewMap = new LinkedHashMap<>();
        // "Task" is the only table listed, and the view map stays empty.
        return new km0(this, tableMap, viewMap, "Task");
    }

    @Override
    public final y0 c() {
        return new RoomSchemaDelegate(this);
    }

    @Override
    public final Set e() {
        return new LinkedHashSet<>();
    }

    @Override
    public final Map f() {
        final Map _typeConverters = new LinkedHashMap<>();
        _typeConverters.put(yi1.a(p02.class), y50.h);
        return _typeConverters;
    }

    @Override
    public final List a(LinkedHashMap autoMigrationSpecs) {
        // No auto-migrations are defined, so the list is always empty.
        final List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public final p02 getTaskDao() {
        return (p02) _taskDao.getValue();
    }
}
