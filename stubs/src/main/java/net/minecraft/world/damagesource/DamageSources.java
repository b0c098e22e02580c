// Stand-in (stubs/) for Minecraft's damage source factory; TaCZ's bullet source is here too.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private static DamageSource of(String type, Entity direct, Entity causing) {
        return new DamageSource(new DamageType(ResourceLocation.withDefaultNamespace(type)), direct, causing);
    }

    public DamageSource inFire() { return of("in_fire", null, null); }

    public DamageSource onFire() { return of("on_fire", null, null); }

    public DamageSource lightningBolt() { return of("lightning_bolt", null, null); }

    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return of("player_attack", player, player); }

    public DamageSource magic() { return of("magic", null, null); }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return of("indirect_magic", direct, causing); }

    /** A player's explosion when the cause is a player, as the game picks. */
    public DamageSource explosion(Entity direct, Entity causing) {
        return of(causing instanceof net.minecraft.world.entity.player.Player ? "player_explosion" : "explosion", direct, causing);
    }

    /** TaCZ's bullet damage, caused by the shooter. */
    public DamageSource bullet(Entity bullet, Entity shooter) {
        return new DamageSource(new DamageType(ResourceLocation.fromNamespaceAndPath("tacz", "bullet")), bullet, shooter);
    }
}
