/*
 * Base class for the perk tests. Each instance builds its own Game world, and the helpers turn its
 * entities, held gun and change log into plain values for assertions. Gun reads go through
 * game.hand(), so they follow whichever slot is selected. Attribute reads go to the player's
 * attribute map, so they reflect what perks applied to the holder.
 */
package com.cydevik.dap;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;

import java.util.List;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.component.CustomData;

import standin.Game;

/** A fresh world for each test, and what the tests read off it. */
abstract class GameTest {
    protected final Game game = new Game();

    protected LivingEntity living(String name) {
        return (LivingEntity) game.entity(name);
    }

    protected float health(String name) {
        return living(name).getHealth();
    }

    /** Damage the named target takes from a hit for 10. */
    protected float damageOfHit(String name, boolean headshot) {
        float before = health(name);
        game.hit(name, 10, headshot);
        return before - health(name);
    }

    /**
     * Each victim has 1 health and takes a hit for 5, so each hit kills. Names join the game time
     * and the loop index, so victims spawned in one call differ.
     */
    protected void kills(int n, boolean headshot) {
        for (int i = 0; i < n; i++) {
            String name = "victim" + game.level.getGameTime() + "_" + i;
            game.spawn(name, 1, null);
            game.hit(name, 5, headshot);
        }
    }

    protected int ammo() {
        return IGun.getIGunOrNull(game.hand()).getCurrentAmmoCount(game.hand());
    }

    protected FireMode fireMode() {
        return IGun.getIGunOrNull(game.hand()).getFireMode(game.hand());
    }

    protected CompoundTag gunData() {
        // Falls back to an empty tag when the gun has no custom data, so flag reads give false or
        // 0 rather than failing.
        return game.hand().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    protected double attribute(Holder<Attribute> attribute) {
        return game.player.getAttributes().getValue(attribute);
    }

    protected double rpm() {
        return attribute(GunsmithLib.Attributes.RPM);
    }

    protected double reloadSpeed() {
        return attribute(GunsmithLib.Attributes.RELOAD_SPEED);
    }

    /** The HUD text after the last action ("(nothing)" when nothing is drawn), or null when unchanged. */
    protected String hud() {
        List<String> lines = game.changes().stream().filter(l -> l.startsWith("hud: ")).toList();
        // Only the first hud line counts. substring(5) drops "hud: ", and the regex removes the
        // position and colour tail, so "hud: Rampage: x3 @10,221 #FFFFFF" yields "Rampage: x3".
        return lines.isEmpty() ? null : lines.get(0).substring(5).replaceAll(" @.*", "");
    }

    protected long spawned(String what) {
        // Counts lines in game.changes() that start with the prefix, so it reflects only what that
        // change log holds, not every spawn so far.
        return game.changes().stream().filter(l -> l.startsWith("spawned " + what)).count();
    }
}
