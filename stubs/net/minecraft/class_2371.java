// Stand-in for Minecraft 1.21.1's DefaultedList (net.minecraft.class_2371), intermediary names; a fixed-size list that refills with its default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    protected class_2371(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        // A null element is stored as the default here, unlike Minecraft, which rejects null with
        // an exception.
        return delegate.set(index, element == null ? defaultValue : element);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void clear() {
        Collections.fill(delegate, defaultValue);
    }
}
