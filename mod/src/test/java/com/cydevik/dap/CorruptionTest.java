/*
 * Checks the corruption that the devourer perk puts on a hit target. It spreads to nearby entities
 * that are not the shooter's allies and keeps the shooter as the recorded source. It burns one
 * health every ten ticks, and PotionSourceTracker drops the source once the effect runs out or is
 * cleared. Each test corrupts a target through corrupt, advances ticks and then reads effects,
 * health, the tracker and the change log.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydevik.dap.init.ModEffects;
import com.cydevik.dap.utils.PotionSourceTracker;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The corruption that Thorn puts on its target: spreading, damage and its end. */
class CorruptionTest extends GameTest {
    /**
     * Gives a hand cannon carrying the devourer perk and lands a 1-damage body hit, so health
     * starts the burn one point down. Returns the UUID so tests can still query the tracker after
     * the entity has been cleared.
     */
    private UUID corrupt(String name) {
        game.give("destiny:hand_cannon", "destiny:devourer");
        game.hit(name, 1, false);
        return living(name).getUUID();
    }

    @Test
    void spreadsToNeighboursWithItsSourceButNotToTheSourceOrItsAllies() {
        game.spawn("zombie", 100, new Vec3(1.5, 0, 0));
        game.spawn("neighbour", 20, new Vec3(3, 0, 0));
        game.spawn("ally", 20, new Vec3(1.5, 0, 1));
        game.act("team Player red");
        game.act("team ally red");
        corrupt("zombie");
        // The ally and the player are both on team red, so after these ten ticks only the
        // neighbour may carry the effect.
        game.tick(10);
        assertTrue(living("neighbour").hasEffect(ModEffects.CORRUPTION));
        assertEquals(game.player.getUUID(), PotionSourceTracker.getSource(living("neighbour").getUUID()));
        assertFalse(living("ally").hasEffect(ModEffects.CORRUPTION));
        assertFalse(game.player.hasEffect(ModEffects.CORRUPTION));
        assertTrue(game.changes().stream().anyMatch(l -> l.startsWith("particle dap:corruption_particles")));
    }

    @Test
    void burnsForOneEveryTenTicks() {
        game.spawn("zombie", 100, null);
        corrupt("zombie");
        game.tick(9);
        // Nine ticks in, the only loss is the opening 1-point hit: 100 − 1 = 99. The tenth tick
        // burns one more, to 98, and nine further ticks must not burn again.
        assertEquals(99, health("zombie"), 1e-4);
        game.tick(1);
        assertEquals(98, health("zombie"), 1e-4);
        assertTrue(game.changes().stream().anyMatch(l -> l.startsWith("sound minecraft:entity.player.hurt_on_fire")));
        game.tick(9);
        assertEquals(98, health("zombie"), 1e-4);
    }

    @Test
    void theSourceIsForgottenWhenItRunsOut() {
        game.spawn("zombie", 100, null);
        UUID zombie = corrupt("zombie");
        // At 49 ticks the source is still tracked; the 50th tick ends the effect and must remove
        // the tracker entry with it.
        game.tick(49);
        assertEquals(game.player.getUUID(), PotionSourceTracker.getSource(zombie));
        game.tick(1);
        assertFalse(living("zombie").hasEffect(ModEffects.CORRUPTION));
        assertNull(PotionSourceTracker.getSource(zombie));
    }

    @Test
    void theSourceIsForgottenWhenItIsRemoved() {
        game.spawn("zombie", 100, null);
        UUID zombie = corrupt("zombie");
        game.act("clear zombie");
        assertNull(PotionSourceTracker.getSource(zombie));
    }
}
