// Stand-in (stubs/) for Minecraft's vibration game events.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public class GameEvent {
    public static final Holder<GameEvent> EXPLODE = Holder.direct(new GameEvent());
}
