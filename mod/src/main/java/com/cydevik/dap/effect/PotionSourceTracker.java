/*
 * Keeps one static map from an affected entity's UUID to its effect source's UUID. A repeated
 * setSource replaces the old source, and getSource returns null when none is recorded.
 */
package com.cydevik.dap.effect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PotionSourceTracker {
    private static final Map<UUID, UUID> effectSources = new HashMap<>();

    public static void setSource(UUID target, UUID source) {
        effectSources.put(target, source);
    }

    public static UUID getSource(UUID target) {
        return effectSources.get(target);
    }

    public static void remove(UUID target) {
        effectSources.remove(target);
    }
}
