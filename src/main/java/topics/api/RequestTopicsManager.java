package topics.api;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;

public final class RequestTopicsManager extends TopicsManagerBase {
    public RequestTopicsManager(Context context) {
        super(getTopicsManager(context));
    }

    private static TopicsManager getTopicsManager(Context context) {
        Object systemService = context.getSystemService(TopicsManager.class);
        w1.a.f(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }

    @Override
    public GetTopicsRequest createRequest(TopicsRequest request) {
        w1.a.g(request, "request");
        GetTopicsRequest getTopicsRequest = new GetTopicsRequest.Builder()
                .setAdsSdkName(request.getAdsSdkName())
                .setShouldRecordObservation(request.getShouldRecordObservation())
                .build();
        w1.a.f(getTopicsRequest, "Builder()\n            .s…ion)\n            .build()");
        return getTopicsRequest;
    }
}
