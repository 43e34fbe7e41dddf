// Stand-in for the Play services client's scope set.
package collections;

import java.util.LinkedHashSet;

public final class ValueSet extends LinkedHashSet<Object> {
}
