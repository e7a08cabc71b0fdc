/*
 * Orders File objects by last-modified time, oldest first. LAST_MODIFIED_REVERSE wraps one shared
 * instance in ReverseComparator.
 */
package com.syvinor.tamilapp.coloringbook.utility;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class LastModifiedComparator implements Comparator, Serializable {


    private static final Comparator LAST_MODIFIED_COMPARATOR = new LastModifiedComparator();

    public static final Comparator LAST_MODIFIED_REVERSE = new ReverseComparator(LAST_MODIFIED_COMPARATOR);

    @Override
    public int compare(Object o1, Object o2) {
        // Any argument that is not a File throws ClassCastException.
        File file1 = (File)o1;
        File file2 = (File)o2;

        // The long difference is reduced to its sign instead of being cast to int, which could
        // overflow. For example, 5000 minus 2000 gives 3000, so the method returns 1.
        long result = file1.lastModified() - file2.lastModified();
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
