/*
 * Wraps the platform TopicsManager in a suspend call. createRequest builds the platform request,
 * getTopics sends it and suspends, and toTopicList copies the answer into the library's types.
 * getTopics finishes when it is entered again with the same continuation, which holds the current
 * label.
 */
package topics.api;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.TopicsManager;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Asks the platform's TopicsManager for topics and turns its answer into a TopicList.
 */
public abstract class TopicsManagerBase {
    public final TopicsManager topicsManager;

    public TopicsManagerBase(TopicsManager topicsManager) {
        // Rejects a null manager at construction rather than at the first call.
        Intrinsics.checkNotNullParameter(topicsManager, "mTopicsManager");
        this.topicsManager = topicsManager;
    }

    /**
     * The platform request; this form carries the SDK name only.
     */
    public GetTopicsRequest createRequest(TopicsRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        GetTopicsRequest getTopicsRequest = new GetTopicsRequest.Builder()
                .setAdsSdkName(request.getAdsSdkName())
                .build();
        Intrinsics.checkNotNullExpressionValue(getTopicsRequest, "Builder()\n            .s…ame)\n            .build()");
        return getTopicsRequest;
    }

    public TopicList toTopicList(GetTopicsResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        List<Topic> topics = new ArrayList<>();
        // Order is kept, and an empty response gives an empty TopicList.
        for (android.adservices.topics.Topic topic : response.getTopics()) {
            topics.add(new Topic(topic.getTopicId(), topic.getTaxonomyVersion(), topic.getModelVersion()));
        }
        return new TopicList(topics);
    }

    /**
     * The suspend call: label 0 sends the platform request and suspends (COROUTINE_SUSPENDED); the
     * platform's answer resumes the TopicsContinuation, label 1 converts it, and completion gets
     * the TopicList or the platform's error as a failed Result.
     */
    public static Object getTopics(TopicsManagerBase manager, TopicsRequest request, Continuation completion) {
        TopicsContinuation continuation;
        // A set top bit marks a resume of this same call, and clearing it restores the stored
        // label. Any other completion, including a TopicsContinuation without the bit, is wrapped
        // in a new continuation.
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
                ResultKt.throwOnFailure(result);
                // The manager is stored so that label 1, which runs in a later invocation,
                // converts the answer with the same instance.
                continuation.delegate = manager;
                // The label is set before the request goes out, so it is already 1 whenever the
                // answer resumes the continuation.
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
                                // Wrapping the error as a failed Result makes throwOnFailure at
                                // label 1 rethrow it to the caller.
                                resumed.resumeWith(ResultKt.createFailure(error));
                            }
                        });
                // Tells the caller the result will arrive through completion, not as this return
                // value.
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            case 1:
                manager = continuation.delegate;
                ResultKt.throwOnFailure(result);
                // A success is the raw response, so the cast holds once throwOnFailure has passed.
                return manager.toTopicList((GetTopicsResponse) result);
            default:
                // Any other label means the continuation was resumed without a matching start.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
