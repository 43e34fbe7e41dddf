/*
 * Value type for a topic code tagged with taxonomy and model versions. Equality, hashing and the
 * text form all use all three fields.
 */
package topics.api;

public final class Topic {

    public final long taxonomyVersion;

    public final long modelVersion;

    public final int topicCode;

    public String toString() {
        String text = "Topic { ";
        text = text + "TaxonomyVersion=" + taxonomyVersion + ", ModelVersion=" + modelVersion + ", TopicCode=" + topicCode + " }";
        return text;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Topic)) {
            return false;
        }

        Topic other = (Topic) o;
        return (
                taxonomyVersion == other.taxonomyVersion
                        && modelVersion == other.modelVersion
                        && topicCode == other.topicCode
        );
    }

    public int hashCode() {
        // Each long is folded to an int as Long.hashCode does, then the parts are combined with
        // 31. Example: taxonomy 1, model 2, code 3 gives (1·31+2)·31+3 = 1026.
        return ((int) (taxonomyVersion ^ (taxonomyVersion >>> 32)) * 31
                + (int) (modelVersion ^ (modelVersion >>> 32))) * 31 + topicCode;
    }

    /**
     * The code comes first in the argument order, ahead of the two versions.
     */
    public Topic(int topicCode, long taxonomyVersion, long modelVersion){
        this.taxonomyVersion = taxonomyVersion;
        this.modelVersion = modelVersion;
        this.topicCode = topicCode;
    }
}
