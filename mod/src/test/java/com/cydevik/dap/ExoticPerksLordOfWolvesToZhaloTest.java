/*
 * Exercises one behaviour for each exotic perk, in order from Lord of Wolves to Zhalo. Each test
 * gives a gun carrying the perk's item, then drives fire, reload, hits, kills, melee and ticks
 * through Game. Outcomes are read back through the GameTest helpers as damage from a 10-point hit,
 * health, ammo, fire mode, attributes, HUD text, spawned entities and effects with their tracked
 * source. Several tests check that a perk's bonus ends when the gun is drawn again or its time
 * runs out.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydevik.dap.init.ModEffects;
import com.cydevik.dap.utils.PotionSourceTracker;
import com.tacz.guns.api.item.gun.FireMode;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Math;
import org.junit.jupiter.api.Test;

/** One job each: the exotic perks from Lord of Wolves to Zhalo, and their mended slips. */
class ExoticPerksLordOfWolvesToZhaloTest extends GameTest {
    @Test
    void lordOfWolvesRewardsHipFireIgnitesAndBurstsWhileAiming() {
        game.give("destiny:auto_rifle", "destiny:lord_wolves_perk");
        game.spawn("zombie", 100, null);
        game.tick(1);
        assertEquals(FireMode.AUTO, fireMode());
        // A hip-fire hit deals 15, a 1.5 factor, and sets the target on fire; aiming turns AUTO
        // into BURST on the next tick.
        assertEquals(15, damageOfHit("zombie", false), 1e-4);
        assertTrue(living("zombie").getRemainingFireTicks() > 0);
        game.act("aim on");
        game.tick(1);
        assertEquals(FireMode.BURST, fireMode());
    }

    @Test
    void monteCarloChainsKillsAndRefillsOnAMeleeKill() {
        game.give("destiny:auto_rifle", "destiny:markov_chain");
        game.fire(20);
        game.spawn("zombie", 100, null);
        kills(1, false);
        // One kill expects 10 × lerp(1, 1.65, 0.2) = 10 × 1.13 = 11.3.
        assertEquals(10 * Math.lerp(1f, 1.65f, 0.2f), damageOfHit("zombie", false), 1e-4);
        game.spawn("b", 3, null);
        game.melee("b", 5);
        // The melee kill on b, with 3 health hit for 5, must refill the 20 spent rounds to 30, and
        // the HUD then shows five stacks.
        assertEquals(30, ammo());
        assertEquals("Markov Chain: x5", hud());
    }

    @Test
    void necrochasmHeadshotKillsExplodeAndSpreadCorruption() {
        game.give("destiny:necrochasm", "destiny:cursebringer");
        game.ammo(20, null);
        game.spawn("near", 100, new Vec3(5.5, 0, 0));
        kills(1, true);
        // The headshot kill's explosion must reach near, 5.5 blocks out, with corruption that
        // names the player as its source.
        assertTrue(living("near").hasEffect(ModEffects.CORRUPTION));
        assertEquals(game.player.getUUID(), PotionSourceTracker.getSource(living("near").getUUID()));
        game.fire(1);
        game.reload();
        // The following reload runs at 1.3 speed.
        assertEquals(1.3, attribute(GunsmithLib.Attributes.RELOAD_SPEED), 1e-9);
    }

    @Test
    void necrochasmKeepsTheRefundOfAnExplosionKill() {
        game.give("destiny:necrochasm", "destiny:cursebringer");
        game.fire(45);
        game.spawn("near", 3, new Vec3(5.5, 0, 0));
        kills(1, true);
        // near has 3 health, so the explosion kills it. That kill's refund must survive and leave
        // 50 rounds, with the ReloadSpeed flag set.
        assertEquals(50, ammo());
        assertTrue(gunData().getBoolean("ReloadSpeed"));
    }

    @Test
    void noLandBeyondHitsHarderForEightSecondsAfterAKill() {
        game.give("destiny:hand_cannon", "destiny:master");
        game.spawn("zombie", 100, null);
        kills(1, false);
        // The kill raises the hit to 13.3. Eight seconds at twenty ticks a second is 160 ticks, so
        // after 161 ticks the hit is back to 10.
        assertEquals(13.3, damageOfHit("zombie", false), 1e-4);
        game.tick(161);
        assertEquals(10, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void redDeathHealsOnKillsAndItsReloadHealsAllies() {
        game.give("destiny:auto_rifle", "destiny:red_death_perk");
        game.ammo(20, null);
        ServerPlayer friend = game.join("Friend", null);
        game.act("team Player red");
        game.act("team Friend red");
        game.act("hurt Player 10");
        kills(1, false);
        assertTrue(game.player.hasEffect(MobEffects.REGENERATION));
        assertTrue(game.player.hasEffect(MobEffects.MOVEMENT_SPEED));
        game.fire(1);
        game.reload();
        // Regeneration reaches Friend, a red teammate, only through the reload, and the same
        // reload runs at 2.0.
        assertTrue(friend.hasEffect(MobEffects.REGENERATION));
        assertEquals(2.0, reloadSpeed());
    }

    @Test
    void surosLegacyHitsHarderBelowHalfAMagazine() {
        game.give("destiny:auto_rifle", "destiny:suros_legacy");
        game.spawn("zombie", 100, null);
        assertEquals(10, damageOfHit("zombie", false), 1e-4);
        game.fire(20);
        // After 20 shots, 10 rounds remain, 5 below the half mark of 15. The expected factor is
        // lerp(1.05, 1.1, 5/15) ≈ 1.0667, about 10.667 damage.
        assertEquals(10 * Math.lerp(1.05f, 1.1f, 5 / 15f), damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void thornCorruptsTheTargetAndTracksTheShooter() {
        game.give("destiny:hand_cannon", "destiny:devourer");
        game.spawn("zombie", 100, null);
        game.hit("zombie", 10, false);
        assertTrue(living("zombie").hasEffect(ModEffects.CORRUPTION));
        assertEquals(game.player.getUUID(), PotionSourceTracker.getSource(living("zombie").getUUID()));
    }

    @Test
    void thunderlordStrikesOnTheTenthHitAndOnKills() {
        game.give("destiny:auto_rifle", "destiny:thunderlord_perk");
        game.spawn("zombie", 300, new Vec3(10, 0, 0));
        // Hits one to nine spawn no bolt, the tenth spawns one, and the kill spawns one more in
        // its own action.
        for (int i = 0; i < 9; i++) game.hit("zombie", 1, false);
        assertEquals(0, spawned("lightning_bolt"));
        game.hit("zombie", 1, false);
        assertEquals(1, spawned("lightning_bolt"));
        kills(1, false);
        assertEquals(1, spawned("lightning_bolt"));
    }

    @Test
    void tommyMatchbookDoublesDamageAfterTwentyRoundsAndBurnsTheShooter() {
        game.give("destiny:auto_rifle", "destiny:tommy_perk");
        game.spawn("zombie", 100, null);
        game.fire(20);
        assertEquals("Ignition Trigger: x20", hud());
        assertEquals(20, damageOfHit("zombie", false), 1e-4);
        game.fire(1);
        // Twenty shots double the hit to 20, and the 21st shot costs the shooter 1.5 health: 20 →
        // 18.5.
        assertEquals(18.5, game.player.getHealth(), 1e-4);
    }

    @Test
    void touchOfMaliceRefillsTheLastRoundAndItsBonusReachesTheTarget() {
        game.give("destiny:hand_cannon", "destiny:malice_perk");
        game.spawn("zombie", 300, null);
        game.fire(13);
        // Thirteen shots leave 1 round because the last one is refilled; each refill costs the
        // shooter one health, and the hit deals 23.2, a 2.32 factor.
        assertEquals(1, ammo());
        assertEquals(19, game.player.getHealth(), 1e-4);
        assertEquals(23.2, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void touchOfMaliceEndsWhenTheGunIsDrawn() {
        game.give("destiny:hand_cannon", "destiny:malice_perk");
        game.give("destiny:auto_rifle");
        game.spawn("zombie", 300, null);
        game.fire(13);
        game.select(1);
        game.select(0);
        // Switching away and back must end the bonus: the HUD goes blank and the hit is a plain
        // 10.
        assertEquals("(nothing)", hud());
        assertEquals(10, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void trespasserTurnsAReloadAfterAKillIntoAFastAutomatic() {
        game.give("destiny:trespasser");
        game.ammo(40, "destiny:ammo_special");
        kills(1, false);
        game.fire(2);
        game.reload();
        assertEquals(FireMode.AUTO, fireMode());
        assertEquals(700, rpm());
        game.tick(40);
        // AUTO at 700 RPM holds through six shots after the reload. The seventh shot returns the
        // gun to BURST at 300.
        game.fire(6);
        assertEquals(FireMode.AUTO, fireMode());
        game.fire(1);
        assertEquals(FireMode.BURST, fireMode());
        assertEquals(300, rpm());
    }

    @Test
    void trespasserEndsWhenTheGunIsDrawnAgain() {
        game.give("destiny:trespasser");
        game.give("destiny:hand_cannon");
        game.ammo(40, "destiny:ammo_special");
        kills(1, false);
        game.fire(2);
        game.reload();
        game.select(1);
        game.select(0);
        // Drawing the gun again after the reload must drop the AUTO mode at once.
        assertEquals(FireMode.BURST, fireMode());
    }

    @Test
    void vexMythoOverchargesAfterSixKillsAndRefillsWhenSpent() {
        game.give("destiny:auto_rifle", "destiny:vex_perk");
        game.ammo(20, null);
        kills(6, false);
        assertEquals("Overcharged: x6", hud());
        game.act("mode semi");
        game.tick(1);
        // Six kills overcharge the gun, and switching to semi mode on the next tick sets the
        // magazine to 3 and RPM to -5. The reload must keep the 3 rounds.
        assertEquals(3, ammo());
        assertEquals(-5, rpm());
        game.reload();
        assertEquals(3, ammo());
        game.fire(3);
        game.tick(1);
        // Spending the three overcharged rounds must refill the magazine to 30 and restore RPM to
        // 300 after a tick.
        assertEquals(30, ammo());
        assertEquals(300, rpm());
    }

    @Test
    void whisperRefillsFromTheInventoryOnThreeHeadshots() {
        game.give("destiny:hand_cannon", "destiny:white_nail");
        game.ammo(5, null);
        game.spawn("zombie", 100, null);
        game.fire(5);
        for (int i = 0; i < 3; i++) game.hit("zombie", 1, true);
        assertEquals(11, ammo());
        // Three headshots must refill the magazine to 11 from the inventory, leaving 3 rounds in
        // slot 1.
        assertEquals(3, game.player.getInventory().getItem(1).getCount());
    }

    @Test
    void witherhoardLeavesHarmfulCloudsOnHitsAndBlocks() {
        game.give("destiny:hand_cannon", "destiny:witherhoard_perk");
        game.block(new Vec3(5, 0, 8));
        game.spawn("near", 20, new Vec3(5, 0, 8));
        game.tick(10);
        // The cloud placed on the block at near's position must take 6 health in 10 ticks: 20 →
        // 14.
        assertEquals(14, health("near"), 1e-4);
    }

    @Test
    void zenMeteorExplodesOnHitsAndArmsDynamiteOnTheThirdKill() {
        game.give("destiny:zen_meteor");
        game.spawn("zombie", 200, null);
        game.spawn("near", 50, new Vec3(5.5, 0, 0));
        game.hit("zombie", 10, false);
        assertTrue(health("near") < 50);
        game.fire(3);
        for (int i = 0; i < 3; i++) {
            // Each victim has 1 health, so each hit for 5 is a kill, and the third kill arms
            // dynamite.
            game.spawn("v" + i, 1, new Vec3(10 + 10 * i, 0, 0));
            game.hit("v" + i, 5, false);
        }
        assertEquals("Dynamite", hud());
        assertEquals(FireMode.BURST, fireMode());
        float before = health("zombie");
        game.hit("zombie", 10, false);
        // The armed hit must take 20 + 7.5 = 27.5 from the zombie and return the gun to SEMI.
        assertEquals(20 + 7.5, before - health("zombie"), 1e-4);
        assertEquals(FireMode.SEMI, fireMode());
    }

    @Test
    void zhaloRefillsOnADoubleKill() {
        game.give("destiny:auto_rifle", "destiny:zhalo_perk");
        game.fire(20);
        kills(2, false);
        // Two kills in a row after 20 shots must leave 28 rounds.
        assertEquals(28, ammo());
    }
}
