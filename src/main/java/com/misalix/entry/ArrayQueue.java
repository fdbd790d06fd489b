package com.misalix.entry;

/**
 * First-in first-out queue on a growing ring array. get(0) is the oldest item, the next pop().
 */
public class ArrayQueue<T> {
    private Object[] items = new Object[16];
    private int head, size;

    public void push(T item) {
        if (size == items.length) {
            Object[] bigger = new Object[size << 1];
            for (int i = 0; i < size; i++) bigger[i] = items[(head + i) % size];
            items = bigger;
            head = 0;
        }
        items[(head + size) % items.length] = item;
        size++;
    }

    /** removes and returns the oldest item */
    @SuppressWarnings("unchecked")
    public T pop() {
        if (size == 0) throw new IllegalStateException("queue is empty");
        T item = (T) items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        size--;
        return item;
    }

    /** the index-th item from the oldest */
    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index=" + index + ", size=" + size);
        return (T) items[(head + index) % items.length];
    }

    public int size() {
        return size;
    }
}
