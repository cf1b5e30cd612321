/*
 * Append and prepend each add one element, then drop one at the opposite end, so the size never
 * changes.
 */
package uk.co.obtanor.ui.permission;

import java.util.ArrayList;

public class BoundedList<T> extends ArrayList<T> {

    public void append(T item) {
        add(item);
        this.remove(0);
    }

    public void prepend(T item) {
        add(0, item);
        this.remove(size() - 1);
    }

}
