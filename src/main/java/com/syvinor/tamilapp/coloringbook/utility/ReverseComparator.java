package com.syvinor.tamilapp.coloringbook.utility;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the order of the comparator it wraps, so LastModifiedComparator's oldest-first order
 * becomes newest-first.
 */
public class ReverseComparator implements Comparator, Serializable {

    private final Comparator delegate;

    public ReverseComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object o1, Object o2) {
        // Swapped arguments rather than a negated result, so Integer.MIN_VALUE cannot overflow.
        return delegate.compare(o2, o1);
    }
}
