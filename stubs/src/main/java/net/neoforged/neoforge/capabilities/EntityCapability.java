// Stand-in (stubs/) for NeoForge's entity capability: how an entity provides it.
package net.neoforged.neoforge.capabilities;

import java.util.function.Function;

import net.minecraft.world.entity.Entity;

public class EntityCapability<T, C> {
    private final Function<Entity, T> provider;

    EntityCapability(Function<Entity, T> provider) {
        this.provider = provider;
    }

    public T getCapability(Entity entity) { return provider.apply(entity); }
}
