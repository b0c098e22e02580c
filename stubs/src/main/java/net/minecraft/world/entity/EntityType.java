// Stand-in (stubs/) for Minecraft's entity types: a name, a size and a factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", 0.0f, 0.0f, LightningBolt::new);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = new EntityType<>("area_effect_cloud", 6.0f, 0.5f, AreaEffectCloud::new);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f, Mob::new);
    /**
     * In this stub, create throws a NullPointerException on this type because its factory is null,
     * while Minecraft's player type returns null.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, null);

    private final String name;
    final float width;
    final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String name, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public String getName() { return name; }
}
