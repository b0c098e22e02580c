/*
 * Keeps one static map, shared by every caller, from an affected entity's UUID to the UUID of the
 * source that applied the effect.
 */
package com.cydevik.dap.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PotionSourceTracker {
    // TargetUUID -> SourceUUID eşleşmesi
    private static final Map<UUID, UUID> effectSources = new HashMap<>();

    /**
     * Each target keeps one source, so setting it again overwrites the previous one.
     */
    public static void setSource(UUID target, UUID source) {
        effectSources.put(target, source);
    }

    /**
     * Returns null when no source is recorded for the target.
     */
    public static UUID getSource(UUID target) {
        return effectSources.get(target);
    }

    public static void remove(UUID target) {
        effectSources.remove(target);
    }
}
