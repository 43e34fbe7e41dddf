/*
 * Wraps a list of Topic values and compares it regardless of order. The caller's list is stored by
 * reference.
 */
package topics.api;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class TopicList {

    public final List<Topic> topics;

    public TopicList(List<Topic> topics) {
        Intrinsics.checkNotNullParameter(topics, "topics");
        this.topics = topics;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TopicList)) return false;
        List<Topic> other = ((TopicList) o).topics;
        // Equal when the sizes match and the sets of distinct topics match. For example, [a, a, b]
        // and [a, b, b] count as equal; hashCode also hashes the set, so it agrees.
        return topics.size() == other.size() && new HashSet<>(topics).equals(new HashSet<>(other));
    }

    @Override
    public int hashCode() {
        return Objects.hash(new HashSet<>(topics));
    }

    @Override
    public String toString() {
        return "Topics=" + topics;
    }
}
