/*
 * Checks the dispatcher's own rules for passing game events to perks. No perk acts on an ally or a
 * creative player, switching to an empty hand resets perk state, drawing a gun resets the
 * GunsmithLib attributes, and a teammate's cloud spares allies. Each test arranges teams, slots
 * and entities through Game commands, then compares health or attribute values.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The dispatcher hands the game's events to the perks, under its own rules. */
class DispatcherTest extends GameTest {
    @Test
    void noPerkRunsOnAlliesAndCreativePlayers() {
        game.give("destiny:hand_cannon", "destiny:rampage");
        game.spawn("zombie", 100, null);
        game.act("team zombie red");
        game.act("team Player red");
        // Whatever rampage gains from this kill, the hit on the allied zombie must land as a flat
        // 10, leaving 90.
        kills(1, false);
        game.hit("zombie", 10, false);
        assertEquals(90, health("zombie"), 1e-4);
        ServerPlayer other = game.join("Other", null);
        other.setCreative(true);
        game.act("team Player blue");
        game.hit("Other", 10, false);
        // The player has moved to blue, so Other is no ally, and being creative alone must keep
        // the hit at 10: 20 − 10 = 10.
        assertEquals(10, other.getHealth(), 1e-4);
    }

    @Test
    void leavingTheGunForAnEmptyHandClearsPerkState() {
        game.give("destiny:hand_cannon", "destiny:broadside");
        game.tick(1);
        game.fire(3);
        game.empty();
        game.tick(1);
        game.select(0);
        game.spawn("zombie", 100, null);
        game.hit("zombie", 10, false);
        // Three broadside shots would raise the next hit, but the switch to an empty hand must
        // reset them, so the hit deals a plain 10.
        assertEquals(90, health("zombie"), 1e-4);
    }

    @Test
    void drawingAGunClearsTheGunsmithAttributes() {
        game.give("destiny:auto_rifle", "destiny:precision_slug");
        game.give("destiny:hand_cannon");
        game.spawn("zombie", 100, null);
        game.hit("zombie", 10, true);
        assertEquals(330, game.player.getAttributes().getValue(GunsmithLib.Attributes.RPM));
        game.select(1);
        // The precision slug headshot lifted RPM to 330; selecting the hand cannon must bring it
        // back to 300.
        assertEquals(300, game.player.getAttributes().getValue(GunsmithLib.Attributes.RPM));
    }

    @Test
    void aTeammatesCloudSparesAlliesButHurtsOthers() {
        game.give("destiny:hand_cannon", "destiny:witherhoard_perk");
        game.spawn("ally", 20, new net.minecraft.world.phys.Vec3(5, 0, 0));
        game.spawn("enemy", 20, new net.minecraft.world.phys.Vec3(5, 0, 1));
        game.act("team Player red");
        game.act("team ally red");
        game.block(new net.minecraft.world.phys.Vec3(5, 0, 0.5));
        game.tick(20);
        assertEquals(20, health("ally"), 1e-4);
        assertTrue(health("enemy") < 20);
    }
}
