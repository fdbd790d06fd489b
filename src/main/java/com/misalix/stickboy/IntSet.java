/*
 * Keeps distinct ints in an ascending array, so lookup, insert and removal all use binary search.
 * size counts the valid leading entries; cap tracks the array length. Inserts shift later entries
 * right and grow the array when full; removals shift them left.
 */
package com.misalix.stickboy;

public class IntSet {
	int size;
	int[] data;
	int cap;
	
	public IntSet() {
		this(2);
	}
	
	public IntSet(int capacity) {
		super();
		data = new int[capacity];
		cap = capacity;
	}
	
	public boolean has(int i) {
		if (size == 0) {
			return false;
		}
		
		// Values outside the stored range are rejected without searching.
		if (i < data[0] || i > data[size - 1]) {
			return false;
		}
		
		int l = 0, r = size - 1;
		
		while (l <= r) {
			int m = (l+r)/2;
			int a = data[m];
			if (a == i) {
				return true;
			} else if (a < i) {
				l = m + 1;
			} else {
				r = m - 1;
			}
		}
		
		return false;
	}
	
	protected void grow(final int capacity) {
		if (cap >= capacity) {
			return;
		}
		// The array at least doubles: cap 2 needing 3 becomes 4.
		final int newCapacity = Math.max(cap+cap, capacity);
		int[] list = new int[newCapacity];
		System.arraycopy(data, 0, list, 0, size);
		
		cap = newCapacity;
		data = list;
	}
	
	/** @return true be a existing value; return false if is a new value */
	public boolean set(int i) {
		grow(size + 1);
		
		if (size == 0) {
			data[size++] = i;
			return false;
		}
		
		int l = 0, r = size - 1;
		int index = -1;
		
		while (l <= r) {
			int m = (l+r)/2;
			int a = data[m];
			if (a == i) {
				return true;
			} else if (a < i) {
				l = m + 1;
			} else {
				r = m - 1;
			}
		}
		
		// After a miss, l is the insertion point: inserting 7 into {2, 5, 9} gives l = 2, shifts 9
		// right and yields {2, 5, 7, 9}.
		index = l;
		if (index == size) {
			data[size++] = i;
		} else {
			System.arraycopy(data, index, data, index+1, size - index);
			data[index] = i;
			size++;
		}
		
		return false;
	}
	
	public boolean clear(int i) {
		if (size == 0) {
			return false;
		}
		
		int l = 0;
		int r = size - 1;
		
		while (l <= r) {
			int m = (l+r) / 2;
			int a = data[m];
			if (a == i) {
				size--;
				if (m < size) {
					System.arraycopy(data, m + 1, data, m, size - m);
				}
				return true;
			} else if (a < i) {
				l = m + 1;
			} else {
				r = m - 1;
			}
		}
		
		return false;
	}
	
	public int size() {
		return size;
	}
	
	public void clearAll() {
		// Only the count is reset; old values stay in the array but are never read.
		size = 0;
	}
}
