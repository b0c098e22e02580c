// Stand-in (stubs/) for Minecraft's damage source: type, direct and causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity to credit: the causing one. */
    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public boolean is(TagKey<DamageType> tag) { return tag.members().contains(type.id()); }

    @Override
    public String toString() { return type.id().getPath() + (causingEntity != null ? " by " + causingEntity : ""); }
}
