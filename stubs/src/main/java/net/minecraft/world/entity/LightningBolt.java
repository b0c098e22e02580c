// Stand-in (stubs/) for Minecraft's lightning bolt: on its first tick it strikes living entities
// within 3 blocks for 5 lightning damage and sets them on fire, then it is gone.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0))) {
            hit.hurt(level().damageSources().lightningBolt(), 5.0f);
            hit.igniteForSeconds(8);
        }
        discard();
    }
}
