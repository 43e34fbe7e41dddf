/*
 * Builds a TopicsManagerBase on the platform TopicsManager system service and leaves request
 * creation to the base class.
 */
package topics.api;

import android.adservices.topics.TopicsManager;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class TopicsManagerWrapper extends TopicsManagerBase {

    public TopicsManagerWrapper(Context context) {
        super(getTopicsManager(context));
    }

    private static TopicsManager getTopicsManager(Context context) {
        Object systemService = context.getSystemService(TopicsManager.class);
        // getSystemService yields null when the service is missing; the check throws at once
        // instead of passing null on.
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }
}
