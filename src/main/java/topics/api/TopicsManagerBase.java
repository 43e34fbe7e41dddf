package topics.api;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.TopicsManager;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import j3.e_2;
import l3.c_2;

/**
 * Asks the platform's TopicsManager for topics and turns its answer into a TopicList.
 */
public abstract class TopicsManagerBase {
    public final TopicsManager topicsManager;

    public TopicsManagerBase(TopicsManager topicsManager) {
        w1.a.g(topicsManager, "mTopicsManager");
        this.topicsManager = topicsManager;
    }

    /**
     * The platform request; this form carries the SDK name only.
     */
    public GetTopicsRequest createRequest(TopicsRequest request) {
        w1.a.g(request, "request");
        GetTopicsRequest getTopicsRequest = new GetTopicsRequest.Builder()
                .setAdsSdkName(request.getAdsSdkName())
                .build();
        w1.a.f(getTopicsRequest, "Builder()\n            .s…ame)\n            .build()");
        return getTopicsRequest;
    }

    public TopicList toTopicList(GetTopicsResponse response) {
        w1.a.g(response, "response");
        List<Topic> topics = new ArrayList<>();
        for (android.adservices.topics.Topic topic : response.getTopics()) {
            topics.add(new Topic(topic.getTopicId(), topic.getTaxonomyVersion(), topic.getModelVersion()));
        }
        return new TopicList(topics);
    }

    /**
     * The suspend call: label 0 sends the platform request and suspends (c_2.SUSPENDED); the
     * platform's answer resumes the TopicsContinuation, label 1 converts it, and completion gets
     * the TopicList or the platform's error as a c_2.Failure.
     */
    public static Object getTopics(TopicsManagerBase manager, TopicsRequest request, e_2 completion) {
        TopicsContinuation continuation;
        if (completion instanceof TopicsContinuation
                && (((TopicsContinuation) completion).labelBits & Integer.MIN_VALUE) != 0) {
            continuation = (TopicsContinuation) completion;
            continuation.labelBits -= Integer.MIN_VALUE;
        } else {
            continuation = new TopicsContinuation(manager, completion);
        }
        Object result = continuation.result;
        switch (continuation.labelBits) {
            case 0:
                c_2.throwOnFailure(result);
                continuation.delegate = manager;
                continuation.labelBits = 1;
                final TopicsContinuation resumed = continuation;
                manager.topicsManager.getTopics(manager.createRequest(request),
                        new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                command.run();
                            }
                        },
                        new OutcomeReceiver<GetTopicsResponse, Exception>() {
                            @Override
                            public void onResult(GetTopicsResponse response) {
                                resumed.resumeWith(response);
                            }

                            @Override
                            public void onError(Exception error) {
                                resumed.resumeWith(new c_2.Failure(error));
                            }
                        });
                return c_2.SUSPENDED;
            case 1:
                manager = continuation.delegate;
                c_2.throwOnFailure(result);
                return manager.toTopicList((GetTopicsResponse) result);
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
