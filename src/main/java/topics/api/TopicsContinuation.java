package topics.api;

import j3.e_2;
import l3.c_2;

public final class TopicsContinuation extends c_2 {
    public TopicsManagerBase delegate;
    public Object result;
    public int labelBits;
    public final TopicsManagerBase manager;

    public TopicsContinuation(TopicsManagerBase manager, e_2 completion) {
        super(completion);
        this.manager = manager;
    }

    @Override
    public final Object f(Object result) {
        this.result = result;
        this.labelBits = (this.labelBits | Integer.MIN_VALUE);
        return TopicsManagerBase.getTopics(this.manager, null, this);
    }
}
