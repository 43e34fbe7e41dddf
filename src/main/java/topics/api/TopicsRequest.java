/*
 * Immutable request holding the ads SDK name and whether to record an observation. Equality and
 * hashing cover both fields.
 */
package topics.api;

import kotlin.jvm.internal.Intrinsics;

public final class TopicsRequest {
    public final String adsSdkName;
    public final boolean shouldRecordObservation;

    public TopicsRequest(String adsSdkName, boolean shouldRecordObservation) {
        // A null name is rejected at construction, so the hashCode and equals calls on it are
        // never given null.
        Intrinsics.checkNotNullParameter(adsSdkName, "adsSdkName");
        this.adsSdkName = adsSdkName;
        this.shouldRecordObservation = shouldRecordObservation;
    }

    public final String getAdsSdkName() {
        return this.adsSdkName;
    }

    public final boolean getShouldRecordObservation() {
        return this.shouldRecordObservation;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TopicsRequest)) {
            return false;
        }
        TopicsRequest topicsRequest = (TopicsRequest) o;
        return Intrinsics.areEqual(this.adsSdkName, topicsRequest.adsSdkName) && this.shouldRecordObservation == topicsRequest.shouldRecordObservation;
    }

    public int hashCode() {
        // The boolean adds 1231 or 1237 as Boolean.hashCode does. Example: with the flag true, the
        // hash is the name's hash times 31 plus 1231.
        return ((this.adsSdkName.hashCode() * 31) + (this.shouldRecordObservation ? 1231 : 1237));
    }

    public String toString() {
        // Labels itself GetTopicsRequest in text, though the type is TopicsRequest.
        return "GetTopicsRequest: adsSdkName=" + this.adsSdkName + ", shouldRecordObservation=" + this.shouldRecordObservation;
    }
}
