/*
 * Provides one shared Enumeration that never has any elements.
 */
package nlk.util;

import java.util.Collections;
import java.util.Enumeration;

/**
 * The enumeration of nothing.
 */
public class EmptyEnumeration
{
    /**
     * Reusable by every caller because hasMoreElements is always false.
     */
    public static final Enumeration ENUMERATION = Collections.enumeration(Collections.EMPTY_LIST);
}
