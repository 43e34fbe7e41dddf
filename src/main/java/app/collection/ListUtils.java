/*
 * Two static helpers, one merging lists and one turning person objects into strings.
 */
package app.collection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class ListUtils {
    /**
     * Both lists without repeats, first list first; a null list gives the other one.
     */
    public static List combine(List first, List second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // LinkedHashSet keeps first occurrences in order. For example, [a, b] and [b, c] give [a,
        // b, c].
        LinkedHashSet merged = new LinkedHashSet(first);
        merged.addAll(second);
        return new ArrayList(merged);
    }

    /**
     * The people as the strings older platforms take; null for null.
     */
    public static List personKeys(List people) {
        if (people == null) {
            return null;
        }
        ArrayList keys = new ArrayList(people.size());
        for (Object person : people) {
            // String.valueOf turns a null element into the string "null" rather than failing.
            keys.add(String.valueOf(person));
        }
        return keys;
    }
}
