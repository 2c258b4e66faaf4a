/*
 * Wraps an ArrayList as a List and, through java.util.Observable, tells observers when an element
 * is inserted, removed or replaced, or the list is cleared, passing a CollectionChangedArgs that
 * names the action, the index and the affected items. Reads, iterators and sub-lists go straight
 * to the backing list. Each notifying method changes the list first, so observers always see it
 * already updated.
 */
package com.norvania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

// TODO implement missing methods that notify of changes
public class ObservableList<T> extends Observable implements List<T> {
	/**
	 * Backing store that every method delegates to.
	 */
	ArrayList<T> list = new ArrayList<T>();
	
	/**
	 * Payload for each notification: position is the affected index, or 0 for a reset; oldItem is
	 * null for inserts and resets, and newItem is null for removals and resets.
	 */
	public static class CollectionChangedArgs {
		public final static int ACTION_RESET = 0;
		public final static int ACTION_INSERT = 1;
		public final static int ACTION_REMOVE = 2;
		public final static int ACTION_UPDATE = 3;
		
		public final int position;
		public final int action;
		public final Object oldItem;
		public final Object newItem;
		
		public CollectionChangedArgs(int action, int position, Object oldItem, Object newItem) {
			this.action = action;
			this.position = position;
			this.oldItem = oldItem;
			this.newItem = newItem;
		}
	}
	
	@Override
	public boolean add(T newItem) {
		if (list.add(newItem)) {
			// Observable.notifyObservers does nothing unless setChanged was called first, and it
			// clears the flag after notifying.
			setChanged();
			// The append lands at the old size, so the position is size minus one: appending to a
			// 3-item list reports position 3.
			notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_INSERT, list.size() - 1, null, newItem));
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void add(int index, T newItem) {
		// An index outside 0..size throws here, before any notification.
		list.add(index, newItem);
		setChanged();
		notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_INSERT, index, null, newItem));
	}
	
	@Override
	public boolean addAll(Collection<? extends T> collection) {
		if (list.addAll(collection)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends T> collection) {
		if (list.addAll(index, collection)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void clear() {
		list.clear();
		setChanged();
		notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_RESET, 0, null, null));		
	}
	
	@Override
	public boolean contains(Object object) {
		return list.contains(object);
	}
	
	@Override
	public boolean containsAll(Collection<?> collection) {
		return list.containsAll(collection);
	}
	
	@Override
	public T get(int index) {
		return list.get(index);
	}
	
	@Override
	public int indexOf(Object object) {
		return list.indexOf(object);
	}
	
	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}
	
	@Override
	public int lastIndexOf(Object object) {
		return list.lastIndexOf(object);
	}
	
	@Override
	public ListIterator<T> listIterator() {
		return list.listIterator();
	}
	
	@Override
	public ListIterator<T> listIterator(int location) {
		return list.listIterator(location);
	}
	
	@Override
	public T remove(int index) {
		// An out-of-range index throws here, so observers are not told.
		T item = list.remove(index);
		setChanged();
		notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_REMOVE, index, item, null));
		return item;
	}
	
	@Override
	public boolean remove(Object object) {
		// The index has to be found before removing. ArrayList removes the first equal element,
		// which is the one indexOf finds. If the object is absent, nothing is removed and no event
		// fires.
		int index = list.indexOf(object);
		if (list.remove(object)) {
			setChanged();
			notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_REMOVE, index, object, null));
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		if (list.removeAll(collection)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean retainAll(Collection<?> collection) {
		if (list.retainAll(collection)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public T set(int index, T item) {		
		// Notifies even when the new item equals the old one.
		T oldItem = list.set(index, item);
		setChanged();
		notifyObservers(new CollectionChangedArgs(CollectionChangedArgs.ACTION_UPDATE, index, oldItem, item));
		return oldItem;
	}
	
	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	public List<T> subList(int start, int end) {
		return list.subList(start, end);
	}
	
	@Override
	public Object[] toArray() {
		return list.toArray();
	}
	
	/**
	 * This T is the method's own type parameter and hides the class's T.
	 */
	@Override
	public <T> T[] toArray(T[] array) {
		return list.toArray(array);
	}
}
