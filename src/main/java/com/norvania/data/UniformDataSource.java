/*
 * Presents the items of an Iterable as an indexed list and broadcasts changes to registered
 * columns and Observable listeners. A source that is both AbstractList and RandomAccess is used
 * directly; any other source is copied into a local DataArray on reset. Callers report changes
 * through insert, remove and update with a position and count; insert and update read the new
 * items from the source, so it must already hold them. Each of these updates the local copy when
 * there is one, forwards the range to every column, then notifies observers with an UpdateArgs.
 */
package com.norvania.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.RandomAccess;

public class UniformDataSource extends Observable {
  /**
   * Action codes carried in UpdateArgs to observers.
   */
  public static final int ACTION_RESET  = 0;
  public static final int ACTION_INSERT = 1;
  public static final int ACTION_REMOVE = 2;
  public static final int ACTION_UPDATE = 3;

  /**
   * Describes one change sent to observers: its action and the affected index range.
   */
  public static class UpdateArgs {
    private int action;
    private int position;
    private int count;

    public UpdateArgs(int action, int position, int count) {
      this.action   = action;
      this.position = position;
      this.count    = count;
    }

    public int action() {
      return action;
    }

    public int position() {
      return position;
    }

    public int count() {
      return count;
    }
  }

  private Iterable     itemsSource         = null;
  /**
   * Any notification from an Observable source makes the whole source be read again.
   */
  private Observer     itemsSourceObserver = new Observer() {
    @Override
    public void update(Observable o, Object arg) {
      reset();
    }
  };
  /**
   * True when items is a private DataArray copy rather than the source itself.
   */
  private boolean      localItems          = false;
  private AbstractList items               = null;

  /**
   * One shared column per property name, reference counted through register and deregister.
   */
  private Map<String, DataColumn>  columns = new HashMap<String, DataColumn>();

  public UniformDataSource() {
  }

  public int size() {
    return items != null ? items.size() : 0;
  }

  public Object get(int index) {
    return items != null ? items.get(index) : null;
  }

  public Iterable getItemsSource() {
    return this.itemsSource;
  }

  /**
   * Detaching from the old source first stops it from triggering resets after replacement.
   */
  public void setItemsSource(Iterable value) {
    if (itemsSource != null && itemsSource instanceof Observable) {
      ((Observable)itemsSource).deleteObserver(itemsSourceObserver);
    }
    itemsSource = value;
    if (itemsSource != null && itemsSource instanceof Observable) {
      ((Observable)itemsSource).addObserver(itemsSourceObserver);
    }
    reset();
  }

  public int indexOf(Object value) {
    return -1;
  }

  public void reset() {
    if (itemsSource != null) {
      // Both interfaces are needed to index the source directly without copying.
      if (itemsSource instanceof AbstractList && itemsSource instanceof RandomAccess) {
        localItems = false;
        items = (AbstractList)itemsSource;
      } else {
        // sources without random access are copied into a local list
        if (!localItems || items == null) {
          // A new DataArray is made only when items was not already a local copy; an existing copy
          // is overwritten in place.
          localItems = true;
          items = new DataArray<Object>();
        }
        DataArray<Object> localItems = (DataArray<Object>) items;
        if (itemsSource instanceof Collection) {
          localItems.ensureCapacity(((Collection)itemsSource).size());
        }
        int index = 0;
        for (Object value : itemsSource) {
          if (index < localItems.size()) {
            localItems.set(index, value);
          } else {
            localItems.add(value);
          }
          index++;
        }
        // Entries past the last iterated item are dropped: 5 cached and 3 iterated removes indices
        // 3 and 4.
        if (localItems.size() > index) {
          localItems.removeRange(index, localItems.size());
        }
        localItems.trimToSize();
      }
    } else {
      localItems = false;
      items = null;
    }

    // Columns are reset after items so their conversion reads the new items.
    for (DataColumn column : columns.values()) {
      column.reset();
    }

    // Observable.notifyObservers sends nothing unless the changed flag is set first.
    this.setChanged();
    this.notifyObservers(new UpdateArgs(ACTION_RESET, 0, this.size()));
    this.clearChanged();
  }

  public void insert(int position, int count) {
    // A nonpositive count changes nothing and sends no notification.
    if (count <= 0) {
      return;
    }

    // Only a local copy needs the new items; a directly used list already contains them.
    if (localItems) {
      Iterator it;
      // AbstractList sources start iterating at position; other Iterables are walked from the
      // start, skipping position items.
      if (itemsSource instanceof AbstractList) {
        it = ((AbstractList)itemsSource).listIterator(position);
      } else {
        it = itemsSource.iterator();
        for (int i = 0; i < position; i++) {
          it.next();
        }
      }

      ArrayList<Object> newItems = new ArrayList<Object>();
      for (int i = 0; i < count; i++) {
        newItems.add(it.next());
      }
      items.addAll(position, newItems);
    }
    for (DataColumn column : columns.values()) {
      column.insert(position, count);
    }

    this.setChanged();
    this.notifyObservers(new UpdateArgs(ACTION_INSERT, position, count));
    this.clearChanged();
  }

  public void remove(int position, int count) {
    if (count <= 0) {
      return;
    }
    // The end index is exclusive, so exactly count entries leave the local copy.
    if (localItems) {
      ((DataArray<Object>)items).removeRange(position, position + count);
    }
    for (DataColumn column : columns.values()) {
      column.remove(position, count);
    }

    this.setChanged();
    this.notifyObservers(new UpdateArgs(ACTION_REMOVE, position, count));
    this.clearChanged();
  }

  public void update(int position, int count) {
    if (count <= 0) {
      return;
    }
    // Runs whether or not items is a local copy; each of the count items from position on is
    // re-read from the source.
    Iterator it;
    if (itemsSource instanceof AbstractList) {
      it = ((AbstractList)itemsSource).listIterator(position);
    } else {
      it = itemsSource.iterator();
      for (int i = 0; i < position; i++) {
        it.next();
      }
    }
    for (int i = 0; i < count; i++) {
      items.set(position + i, it.next());
    }
    for (DataColumn column : columns.values()) {
      column.update(position, count);
    }

    this.setChanged();
    this.notifyObservers(new UpdateArgs(ACTION_UPDATE, position, count));
    this.clearChanged();
  }

  /**
   * Returns the existing FloatColumn for the name, or creates, stores and fills a new one; if
   * another column type holds the name, returns null without taking a reference.
   */
  public FloatColumn registerFloatColumn(String column) {
    DataColumn result = columns.get(column);
    if (result == null || !(result instanceof FloatColumn)) {
      if (result == null) {
        result = new FloatColumn(this, column);
        columns.put(column, result);
        result.reset();
      } else {
        return null;
      }
    }
    // Each successful call adds a reference that deregisterColumn must release.
    result.reference();
    return (FloatColumn)result;
  }

  public void deregisterColumn(FloatColumn column) {
    // The column leaves the map only when its last reference is released.
    if (column != null &&  column.dereference() == 0) {
      columns.remove(column != null ? column.getPropertyName() : null);
    }
  }
}
