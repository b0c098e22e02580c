/*
 * Exercises one behaviour for each exotic perk, in order from Ace of Spades to Last Word. Each
 * test gives a gun carrying the perk's item, then drives fire, reload, hits, kills and ticks
 * through Game. Results are read back through the GameTest helpers: the damage a 10-point hit
 * deals, ammo, fire mode, GunsmithLib attributes, flags in the gun's custom data and HUD text.
 * Several tests pin an edge, such as a bonus that must end after a set number of ticks or state
 * that must not carry into another gun.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.gun.FireMode;

import net.minecraft.world.phys.Vec3;

import org.joml.Math;
import org.junit.jupiter.api.Test;

/** One job each: the exotic perks from Ace of Spades to Last Word, and their mended slips. */
class ExoticPerksAceOfSpadesToLastWordTest extends GameTest {
    @Test
    void aceOfSpadesArmsABurstWithBonusDamageAfterAKillAndReload() {
        game.give("destiny:hand_cannon", "destiny:memento_mori");
        // Reserve ammo in the inventory lets the later reload run.
        game.ammo(20, null);
        game.spawn("zombie", 100, null);
        kills(1, false);
        game.fire(1);
        game.reload();
        game.tick(26);
        assertEquals(FireMode.BURST, fireMode());
        assertTrue(gunData().getBoolean("SpecialShoot"));
        // After the kill and the reload, a 10-point body hit must deal 16.8, a 1.68 factor.
        assertEquals(16.8, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void badJujuRefundsAmmoOnKillsAndShowsTheNewCount() {
        game.give("destiny:auto_rifle", "destiny:bad_juju_perk");
        game.fire(20);
        kills(1, false);
        assertEquals(30, ammo());
        assertEquals("String of Curses: x1", hud());
    }

    @Test
    void badJujuStopsAtFiveStacksAndDoubleDamage() {
        game.give("destiny:auto_rifle", "destiny:bad_juju_perk");
        kills(6, false);
        assertEquals("String of Curses: x5", hud());
        game.spawn("zombie", 100, null);
        // Six kills are capped at five stacks, and at five stacks the 10-point hit is doubled to
        // 20.
        assertEquals(20, damageOfHit("zombie", false), 1e-4);
    }

    @Test
    void chaperoneHeadshotsHitHarderAndBoostRpmAndReload() {
        game.give("destiny:auto_rifle", "destiny:precision_slug");
        game.ammo(20, null);
        game.spawn("zombie", 100, null);
        // The headshot factor is 12.5 / 10 = 1.25, and the same hit must lift RPM from the gun's
        // 300 to 330.
        assertEquals(12.5, damageOfHit("zombie", true), 1e-4);
        assertEquals(330, rpm());
        assertEquals("Roadborn", hud());
        game.fire(1);
        game.reload();
        assertEquals(2.0, reloadSpeed());
    }

    @Test
    void cloudstrikeCallsLightningOnThreeHeadshotsAndAHeadshotKill() {
        game.give("destiny:hand_cannon", "destiny:cloudstrike_perk");
        game.spawn("zombie", 100, null);
        for (int i = 0; i < 3; i++) game.hit("zombie", 1, true);
        // spawned counts only the changes of the last action, so the third headshot must add
        // exactly one bolt, and the headshot kill one more.
        assertEquals(1, spawned("lightning_bolt"));
        kills(1, true);
        assertEquals(1, spawned("lightning_bolt"));
    }

    @Test
    void deadManStacksHeadshotsAndRewardsHipFire() {
        game.give("destiny:hand_cannon", "destiny:dead_man_perk");
        game.spawn("zombie", 200, null);
        // A hip-fire body hit expects 10 × 1.035 × 1.27 ≈ 13.145.
        assertEquals(10 * 1.035f * 1.27f, damageOfHit("zombie", false), 1e-3);
        game.hit("zombie", 10, true);
        assertEquals("Cranial Spike: x1", hud());
        game.act("aim on");
        game.tick(1);
        assertEquals(320, rpm());
        // While aiming with one stack, the factor lerps fully to 1.17, giving 11.7, and RPM reads
        // 320 instead of 300.
        assertEquals(10 * Math.lerp(1.035f, 1.17f, 1), damageOfHit("zombie", false), 1e-3);
        game.act("aim off");
        game.tick(1);
        assertEquals(300, rpm());
    }

    @Test
    void deadManStacksEndAfterOneHundredTicks() {
        game.give("destiny:hand_cannon", "destiny:dead_man_perk");
        game.spawn("zombie", 200, null);
        game.act("aim on");
        game.hit("zombie", 10, true);
        game.hit("zombie", 10, true);
        // Twenty ticks per second make 100 ticks five seconds, so after 101 ticks the stacks are
        // gone. An aimed body hit falls back to 10 × 1.035 = 10.35, and a new headshot restarts
        // the count at x1.
        game.tick(101);
        assertEquals("(nothing)", hud());
        assertEquals(10.35, damageOfHit("zombie", false), 1e-3);
        game.hit("zombie", 10, true);
        assertEquals("Cranial Spike: x1", hud());
    }

    @Test
    void fabianStrategyBurstsWithEnemiesNearAndRefillsOnKills() {
        game.give("destiny:auto_rifle", "destiny:fabian_strategy_perk");
        game.tick(1);
        assertEquals(FireMode.AUTO, fireMode());
        game.spawn("a", 5, new Vec3(2, 0, 0));
        game.spawn("b", 5, new Vec3(-2, 0, 0));
        game.tick(1);
        // Entities a and b stand two blocks away on either side, which is enough to switch the
        // rifle from AUTO to BURST on the next tick.
        assertEquals(FireMode.BURST, fireMode());
        game.fire(10);
        game.hit("a", 10, false);
        // The kill on a, with 5 health and hit for 10, must leave 26 rounds in the magazine.
        assertEquals(26, ammo());
    }

    @Test
    void firstCurseRefundsAHeadshotKillAfterAReload() {
        game.give("destiny:hand_cannon", "destiny:first_curse_perk");
        game.ammo(20, null);
        game.fire(1);
        game.reload();
        // These 51 ticks let the reload finish before the ten shots and the refunding headshot
        // kill.
        game.tick(51);
        game.fire(10);
        kills(1, true);
        assertEquals(11, ammo());
    }

    @Test
    void fourthHorsemanLoadsARoundFromTheInventoryOnKills() {
        game.give("destiny:hand_cannon", "destiny:thunderer");
        game.ammo(5, null);
        game.fire(3);
        kills(1, false);
        // Three shots then a kill must leave 11 rounds, loaded from the 5 placed in the inventory.
        assertEquals(11, ammo());
    }

    @Test
    void gravitonLanceHitsHarderOnOddRoundsAndBlastsOnKills() {
        game.give("destiny:auto_rifle", "destiny:black_hole");
        game.spawn("zombie", 100, null);
        assertEquals(10, damageOfHit("zombie", false), 1e-4);
        game.fire(1);
        // After one fired round, the hit scores 12 instead of 10.
        assertEquals(12, damageOfHit("zombie", false), 1e-4);
        kills(1, false);
        assertTrue(game.changes().stream().anyMatch(l -> l.startsWith("particle minecraft:explosion")));
    }

    @Test
    void hawkmoonRerollsItsLuckyRoundsAfterAReloadOnTheGameThread() {
        game.give("destiny:hand_cannon", "destiny:hawkmoon_lucky_perk");
        game.ammo(20, null);
        game.fire(1);
        game.reload();
        // Waiting 2.5 seconds without a tick must not yet roll random1. Only the next game tick
        // writes all three values, so the reroll runs on the game thread and not on the reload's
        // own timing.
        game.waitSeconds(2.5);
        assertFalse(gunData().contains("random1"));
        game.tick(1);
        assertTrue(gunData().contains("random1") && gunData().contains("random2") && gunData().contains("random3"));
    }

    @Test
    void hawkmoonRollsNothingIntoAnotherGun() {
        game.give("destiny:hand_cannon", "destiny:hawkmoon_lucky_perk");
        game.give("destiny:auto_rifle");
        game.fire(12);
        game.select(1);
        game.tick(1);
        // CompoundTag.getInt returns 0 for a missing key, so -1 shows that the auto rifle's
        // random1 was written explicitly and no lucky round was rolled into it.
        assertEquals(-1, gunData().getInt("random1"));
    }

    @Test
    void hawkmoonParacausalChargesOnHeadshotsForTheLastRound() {
        game.give("destiny:hand_cannon", "destiny:hawkmoon_para_perk");
        game.spawn("zombie", 500, null);
        // The first headshot expects 10 × lerp(1, 1.66, 0.125) = 10 × 1.0825 = 10.825.
        assertEquals(10 * Math.lerp(1f, 1.66f, 0.125f), damageOfHit("zombie", true), 1e-3);
        game.fire(12);
        game.tick(1);
        // After twelve shots, the next tick must switch to BURST and show Paracausal Shot. The
        // reload, with 12 rounds in reserve, returns the gun to SEMI.
        assertEquals(FireMode.BURST, fireMode());
        assertEquals("Paracausal Shot", hud());
        game.ammo(12, null);
        game.reload();
        assertEquals(FireMode.SEMI, fireMode());
    }

    @Test
    void iceBreakerCancelsReloadsAndRegeneratesFromTheInventory() {
        game.give("destiny:ice_breaker");
        game.ammo(10, "destiny:ammo_special");
        game.fire(2);
        game.reload();
        game.tick(1);
        // The reload started here must be cancelled one tick later.
        assertEquals(ReloadState.StateType.NOT_RELOADING, game.player.getSynReloadState().getStateType());
        game.empty();
        game.tick(160);
        game.select(0);
        // After 160 ticks with an empty hand, drawing the gun must show 5 rounds in the magazine.
        assertEquals(5, ammo());
    }

    @Test
    void invectiveRegeneratesAmmoIntoTheInventory() {
        game.give("destiny:invective");
        game.tick(400);
        // After 400 ticks, inventory slot 1 must hold 4 rounds.
        assertEquals(4, game.player.getInventory().getItem(1).getCount());
    }

    @Test
    void invectiveKeepsRegeneratingAfterAnUnevenGrant() {
        game.give("destiny:invective");
        game.tick(1600);
        game.fire(3);
        game.tick(400);
        game.fire(1);
        game.tick(400);
        // The expected 24 equals 4 per 400 ticks over the 2400 ticks run in all, so the shots in
        // between must not stall the regeneration.
        assertEquals(24, game.player.getInventory().getItem(1).getCount());
    }

    @Test
    void jadeRabbitTurnsBodyHitsIntoHeadshotDamageAndRefunds() {
        game.give("destiny:hand_cannon", "destiny:jade_rabbit_perk");
        game.spawn("zombie", 200, null);
        game.fire(4);
        game.hit("zombie", 10, false);
        game.hit("zombie", 10, false);
        assertEquals("Fate of All Fools: x2", hud());
        // Two body hits raise the next headshot from 10 to 11.25, a 1.125 factor, and the magazine
        // must read 11.
        assertEquals(11.25, damageOfHit("zombie", true), 1e-4);
        assertEquals(11, ammo());
    }

    @Test
    void jadeRabbitLosesItsBodyHitsOnReload() {
        game.give("destiny:hand_cannon", "destiny:jade_rabbit_perk");
        game.ammo(20, null);
        game.spawn("zombie", 200, null);
        game.fire(1);
        game.hit("zombie", 10, false);
        game.reload();
        // The reload must clear the stored body hit: the HUD goes blank and a headshot is back to
        // a plain 10.
        assertEquals("(nothing)", hud());
        assertEquals(10, damageOfHit("zombie", true), 1e-4);
    }

    @Test
    void lastWordRewardsHipFireHeadshotsWithDamageAndAFasterReload() {
        game.give("destiny:hand_cannon", "destiny:fan_fire");
        game.ammo(20, null);
        game.spawn("zombie", 200, null);
        // A hip-fire headshot deals 18.8 and sets the ReloadSpeed flag, which the next reload
        // turns into 1.5.
        assertEquals(18.8, damageOfHit("zombie", true), 1e-4);
        assertTrue(gunData().getBoolean("ReloadSpeed"));
        game.fire(1);
        game.reload();
        assertEquals(1.5, reloadSpeed());
        game.tick(26);
        // After 26 ticks the reload is over, so the flag must be cleared and the speed must no
        // longer be 1.5.
        assertFalse(gunData().getBoolean("ReloadSpeed"));
        assertNotEquals(1.5, reloadSpeed());
    }
}
