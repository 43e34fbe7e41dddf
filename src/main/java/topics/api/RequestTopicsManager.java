/*
 * Builds a TopicsManagerBase on the platform TopicsManager system service. It turns a
 * TopicsRequest into the platform's GetTopicsRequest, carrying over both the SDK name and the
 * record-observation flag.
 */
package topics.api;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class RequestTopicsManager extends TopicsManagerBase {
    public RequestTopicsManager(Context context) {
        super(getTopicsManager(context));
    }

    private static TopicsManager getTopicsManager(Context context) {
        Object systemService = context.getSystemService(TopicsManager.class);
        // getSystemService yields null when the service is missing; the check then throws at once
        // instead of passing null to the base class.
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }

    @Override
    public GetTopicsRequest createRequest(TopicsRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // Both request fields are copied, so whether an observation is recorded follows the
        // caller's flag.
        GetTopicsRequest getTopicsRequest = new GetTopicsRequest.Builder()
                .setAdsSdkName(request.getAdsSdkName())
                .setShouldRecordObservation(request.getShouldRecordObservation())
                .build();
        Intrinsics.checkNotNullExpressionValue(getTopicsRequest, "Builder()\n            .s…ion)\n            .build()");
        return getTopicsRequest;
    }
}
