// Stand-in (stubs/) for TaCZ's bullet entity: who fired it.
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Entity {
    public static final EntityType<EntityKineticBullet> TYPE = new EntityType<>("bullet", 0.1f, 0.1f, EntityKineticBullet::new);
    private Entity owner;

    public EntityKineticBullet(EntityType<EntityKineticBullet> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() { return owner; }

    public void setOwner(Entity owner) { this.owner = owner; }
}
