/*
 * A growable list that hands out its elements in a repeating cycle, remembering the position
 * between calls.
 */
package ssg.tools.easyconfig.utils;

import java.util.ArrayList;

/**
 * circulated collection with next() method; 
 */
public class Ring<T> extends ArrayList<T> {

    int idx = 0;

    public Ring() {
    }

    public T next() {
        if (isEmpty()) {
            return null;
        }
        // Wraps to 0 after the end, or when removals left idx past the new size.
        if (idx >= size()) {
            idx = 0;
        }
        return get(idx++);
    }

    public T peek() {
        if (isEmpty()) {
            return null;
        }
        int ref = idx;
        if (ref >= size()) {
            ref = 0;
        }
        return get(ref);
    }
}
