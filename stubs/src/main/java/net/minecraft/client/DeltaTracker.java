// Stand-in (stubs/) for the client's frame-time tracker.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = () -> 1.0f;

    float getGameTimeDeltaTicks();
}
