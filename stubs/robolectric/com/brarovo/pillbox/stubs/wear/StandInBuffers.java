// Part of the in-process Wearable Data Layer stand-in (see InProcessDataLayer): the event and item
// buffers the Data Layer hands out, holding plain lists. Play services' buffers are built on a
// DataHolder, a class the JVM cannot load as shipped (its constructor's bytecode, made for Android,
// fails JVM verification); so these buffers are allocated without running the buffers' constructors
// and never touch a DataHolder.
package com.brarovo.pillbox.stubs.wear;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import sun.misc.Unsafe;

final class StandInBuffers {
  private StandInBuffers() {}

  private static <T> T allocate(Class<T> type) {
    try {
      Field field = Unsafe.class.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      return type.cast(((Unsafe) field.get(null)).allocateInstance(type));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  static DataEventBuffer events(List<DataEvent> events) {
    Events buffer = allocate(Events.class);
    buffer.events = new ArrayList<>(events);
    return buffer;
  }

  static DataItemBuffer items(List<DataItem> items) {
    Items buffer = allocate(Items.class);
    buffer.items = new ArrayList<>(items);
    return buffer;
  }

  private static final class Events extends DataEventBuffer {
    private List<DataEvent> events;

    private Events() { super(null); } // never run: see allocate

    @Override public int getCount() { return events.size(); }
    @Override public Iterator<DataEvent> iterator() { return events.iterator(); }
    @Override public void release() {}
  }

  private static final class Items extends DataItemBuffer {
    private List<DataItem> items;

    private Items() { super(null); } // never run: see allocate

    @Override public int getCount() { return items.size(); }
    @Override public Iterator<DataItem> iterator() { return items.iterator(); }
    @Override public void release() {}
  }
}
