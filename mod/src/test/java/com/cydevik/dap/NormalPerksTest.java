/*
 * Exercises one behaviour for each normal perk through the game's events. Each test gives a gun
 * with the perk's item, then shoots, reloads, kills, hits or ticks. The results are compared
 * against damage from a 10-point hit, health, ammo, attributes, gun data flags or HUD text, often
 * with the expected factor written as the lerp that produces it.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Math;
import org.junit.jupiter.api.Test;

/** One job each: the normal perks, driven through the game's events. */
class NormalPerksTest extends GameTest {
    @Test
    void broadsideRampsDamageWithShotsSinceTheReload() {
        game.give("destiny:hand_cannon", "destiny:broadside");
        game.spawn("zombie", 100, null);
        game.fire(2);
        // Two shots expect 10 × lerp(1, 1.81, 0.51) = 10 × 1.4131 = 14.131.
        assertEquals(10 * Math.lerp(1f, 1.81f, 2 * 0.255f), damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void crowdControlAddsFifteenPercentForThreeSecondsAfterAKill() {
        game.give("destiny:hand_cannon", "destiny:crowd_control");
        game.spawn("zombie", 100, null);
        kills(1, false);
        // One kill gives 11.5. Three seconds is 60 ticks, so after 61 ticks the hit is back to 10.
        assertEquals(11.5, damageOfHit("zombie", false), 1e-4);
        game.tick(61);
        assertEquals(10, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void desperadoRaisesRpmOnTheReloadAfterAHeadshotKill() {
        game.give("destiny:hand_cannon", "destiny:desperado");
        game.ammo(20, null);
        kills(1, true);
        game.fire(1);
        game.reload();
        game.tick(1);
        // The reload that follows the headshot kill raises RPM from 300 to 320 a tick later.
        assertEquals(320, rpm());
        assertEquals("Desperado", hud());
    }

    @Test
    void dualSpeedReceiverDoublesDamageWhileAiming() {
        game.give("destiny:hand_cannon", "destiny:dual_speed");
        game.spawn("zombie", 100, null);
        game.fire(1);
        // One shot must leave a heat amount of 30, and aiming doubles the hit to 20.
        assertEquals(30f, gunData().getFloat("HeatAmount"));
        game.act("aim on");
        assertEquals(20, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void explosivePayloadBlastsAroundTheTargetAndTheBlock() {
        game.give("destiny:hand_cannon", "destiny:explosive_payload");
        game.spawn("zombie", 100, null);
        game.spawn("near", 30, new Vec3(5, 0, 1));
        game.hit("zombie", 10, false);
        // The zombie loses the 10 hit plus an 8 blast: 100 − 18 = 82. near takes half the blast:
        // 30 − 4 = 26.
        assertEquals(82, health("zombie"), 1e-4);
        assertEquals(30 - 8 / 2f, health("near"), 1e-4);
        game.block(new Vec3(5, 0, 1));
        // A block hit next to near must push it below the 26 left by the first blast.
        assertTrue(health("near") < 26);
    }

    @Test
    void feedingFrenzySpeedsTheReloadAfterKills() {
        game.give("destiny:hand_cannon", "destiny:feeding_frenzy");
        game.ammo(20, null);
        kills(2, false);
        assertTrue(gunData().getBoolean("ReloadSpeed"));
        game.fire(1);
        game.reload();
        // Two kills expect 1 + lerp(0.1, 1.0, 0.4) = 1 + 0.46 = 1.46.
        assertEquals(1 + Math.lerp(0.1, 1.0, 0.4), reloadSpeed(), 1e-9);
    }

    @Test
    void fireflyExplodesHeadshotKillsAndSpeedsTheReload() {
        game.give("destiny:hand_cannon", "destiny:firefly");
        game.ammo(20, null);
        game.spawn("near", 200, new Vec3(5.5, 0, 0));
        kills(1, true);
        assertTrue(health("near") < 200);
        game.fire(1);
        game.reload();
        assertEquals(2.0, reloadSpeed());
    }

    @Test
    void lifeSupportCanRegenerateALowPlayerOnKills() {
        game.give("destiny:life_support");
        game.act("hurt Player 18");
        // The player is left with 2 health. The regeneration comes by chance, so up to 60 kills
        // are tried, stopping at the first one that grants it.
        for (int i = 0; i < 60 && !game.player.hasEffect(MobEffects.REGENERATION); i++) kills(1, false);
        assertTrue(game.player.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void masterOfArmsStacksFromTheInventoryAndRaisesDamage() {
        game.give("destiny:auto_rifle", "destiny:master_of_arms");
        game.spawn("zombie", 100, null);
        kills(1, false);
        // One kill raises the hit to 11.25. A kill with the newly drawn hand cannon shows two
        // stacks, so the stacks follow the inventory rather than one gun.
        assertEquals(11.25, damageOfHit("zombie", false), 1e-4);
        game.give("destiny:hand_cannon");
        game.select(1);
        kills(1, false);
        assertEquals("Master of Arms: x2", hud());
    }

    @Test
    void mountainTopExplodesOnHitsAndHurtsTheShooterOnBlocksNearby() {
        game.give("destiny:mountain_top");
        game.spawn("zombie", 200, null);
        game.hit("zombie", 10, false);
        // The zombie loses the 10 hit and a 95 explosion: 200 − 105 = 95.
        assertEquals(200 - 10 - 95, health("zombie"), 1e-4);
        game.block(new Vec3(0, 0, 0.5));
        // The block half a block from the player hurts the shooter by 4: 20 → 16.
        assertEquals(16, game.player.getHealth(), 1e-4);
    }

    @Test
    void mulliganCanRefundAMissedShot() {
        game.give("destiny:auto_rifle", "destiny:mulligan");
        boolean refunded = false;
        for (int shot = 1; shot <= 40 && !refunded; shot++) {
            game.fire(1);
            game.tick(11);
            // Without refunds, the magazine holds 30 − shot after each shot, so any higher count
            // means a refund. The loop stops there or after 40 shots, and the 11 ticks between
            // shots let each one settle.
            refunded = ammo() > 30 - shot;
        }
        assertTrue(refunded);
    }

    @Test
    void mulliganClearsItsHudMessageAfterTheRefund() {
        game.give("destiny:auto_rifle", "destiny:mulligan");
        for (int shot = 0; shot < 40 && game.changes().stream().noneMatch(l -> l.startsWith("hud: Mulligan")); shot++) {
            game.fire(1);
            game.tick(11);
        }
        // Ten ticks after the Mulligan message appears, the HUD must have been cleared.
        game.tick(10);
        assertTrue(game.changes().contains("hud: (nothing)"));
    }

    @Test
    void outlawSpeedsTheReloadAfterAHeadshotKill() {
        game.give("destiny:hand_cannon", "destiny:outlaw");
        game.ammo(20, null);
        kills(1, true);
        game.fire(1);
        game.reload();
        assertEquals(2.0, reloadSpeed());
        game.tick(26);
        // Twenty-six ticks after the reload, the speed is back to 1.0 and the flag is cleared.
        assertEquals(1.0, reloadSpeed());
        assertFalse(gunData().getBoolean("ReloadSpeed"));
    }

    @Test
    void rampageStacksOnKillsAndRaisesTheNextHit() {
        game.give("destiny:hand_cannon", "destiny:rampage");
        kills(2, false);
        game.spawn("zombie", 100, null);
        // Two kills expect 10 × lerp(1, 1.66, 0.66) = 10 × 1.4356 = 14.356.
        assertEquals(10 * Math.lerp(1.0f, 1.66f, 2 * 0.33f), damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void tripleTapRefundsARoundOnThreeHeadshots() {
        game.give("destiny:hand_cannon", "destiny:triple_tap");
        game.spawn("zombie", 100, null);
        game.fire(3);
        for (int i = 0; i < 3; i++) game.hit("zombie", 1, true);
        // Three shots and then three headshots must give one round back, leaving 11.
        assertEquals(11, ammo());
    }
}
