// Stand-in for the IronSource SDK's device-data collector: b(key, value) keeps a value, flag b marks a lookup in progress.
package com.ironsource.environment.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class b_2 {
    public final Map<String, Object> a = new ConcurrentHashMap<>();
    public final AtomicBoolean b = new AtomicBoolean();

    public void b(String key, Object value) {
        a.put(key, value);
    }
}
