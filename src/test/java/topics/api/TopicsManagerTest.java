/*
 * Drives the suspend function TopicsManagerBase.getTopics from Java against a Robolectric shadow
 * of the platform TopicsManager, which records the request the library built and answers through
 * the given executor with a prepared response or exception. fetch supplies a bare Continuation and
 * returns what resumeWith received.
 */
package topics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.TopicsManager;
import android.os.OutcomeReceiver;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicsManagerTest.PlatformTopics.class)
public class TopicsManagerTest {

    /** The platform's topics service: records the request and answers with the prepared outcome. */
    @Implements(TopicsManager.class)
    public static class PlatformTopics {
        /**
         * Static because Robolectric, not the test, creates the shadow instance; each test sets
         * answer and the call overwrites request, so test order does not matter.
         */
        static GetTopicsRequest request;
        static Object answer;

        @Implementation
        protected void getTopics(GetTopicsRequest getTopicsRequest, Executor executor,
                                 OutcomeReceiver<GetTopicsResponse, Exception> receiver) {
            request = getTopicsRequest;
            executor.execute(() -> {
                // An Exception answer goes to onError and anything else is cast to
                // GetTopicsResponse, so answer must be one of the two.
                if (answer instanceof Exception) {
                    receiver.onError((Exception) answer);
                } else {
                    receiver.onResult((GetTopicsResponse) answer);
                }
            });
        }
    }

    private static Object fetch(TopicsManagerBase manager, TopicsRequest request) {
        // A one-slot array, since an anonymous class can only capture effectively final locals.
        Object[] outcome = new Object[1];
        Object returned = TopicsManagerBase.getTopics(manager, request, new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // Kotlin passes a success as the raw value and a failure as a Result.Failure
                // instance.
                outcome[0] = result;
            }
        });
        // The call must report suspension, yet the answer must already have reached resumeWith, as
        // outcome[0] is read straight away.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), returned);
        return outcome[0];
    }

    @Test
    public void requestManagerTurnsThePlatformAnswerIntoTopics() {
        PlatformTopics.answer = new GetTopicsResponse.Builder(Arrays.asList(
                new android.adservices.topics.Topic(2, 5, 10010), new android.adservices.topics.Topic(2, 5, 10011))).build();
        Object result = fetch(new RequestTopicsManager(RuntimeEnvironment.getApplication()),
                new TopicsRequest("sdk.example", false));

        assertEquals("sdk.example", PlatformTopics.request.getAdsSdkName());
        assertFalse(PlatformTopics.request.shouldRecordObservation());
        // Platform Topic(2, 5, 10010) is expected to become Topic(10010, 2, 5): the platform's
        // last argument moves first, and list order is kept.
        assertEquals(new TopicList(Arrays.asList(new Topic(10010, 2, 5), new Topic(10011, 2, 5))), result);
    }

    @Test
    public void wrapperSendsTheSdkNameAndPassesPlatformErrorsOn() {
        IllegalStateException error = new IllegalStateException("Topics API disabled");
        PlatformTopics.answer = error;
        Object result = fetch(new TopicsManagerWrapper(RuntimeEnvironment.getApplication()),
                new TopicsRequest("sdk.example", false));

        assertEquals("sdk.example", PlatformTopics.request.getAdsSdkName());
        // The platform's own exception object must arrive as the failure.
        assertSame(error, ((Result.Failure) result).exception);
    }
}
