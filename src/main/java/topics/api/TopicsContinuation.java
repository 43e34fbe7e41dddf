/*
 * Coroutine continuation for TopicsManagerBase.getTopics. When resumed, it stores the result, sets
 * the high bit of labelBits, and calls getTopics again with itself and a null request. The state
 * it keeps carries the resumed call forward.
 */
package topics.api;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TopicsContinuation extends ContinuationImpl {
    public TopicsManagerBase delegate;
    public Object result;
    public int labelBits;
    public final TopicsManagerBase manager;

    public TopicsContinuation(TopicsManagerBase manager, Continuation completion) {
        super(completion);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits = (this.labelBits | Integer.MIN_VALUE);
        return TopicsManagerBase.getTopics(this.manager, null, this);
    }
}
