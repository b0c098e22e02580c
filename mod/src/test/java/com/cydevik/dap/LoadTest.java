/*
 * Checks that building a Game loads DAPMod and that its registration reaches the game registries:
 * the corruption effect, two particle types, two sounds, the sync_hud clientbound payload, the
 * client particle providers and the HUD layer. It also checks that the holders the perks read from
 * the init classes resolve to the same entries.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import standin.Game;

class LoadTest {
    /**
     * Builds ids in the dap namespace.
     */
    private static ResourceLocation dap(String path) {
        return ResourceLocation.fromNamespaceAndPath("dap", path);
    }

    @Test
    void loadingTheModRegistersItsEntriesPayloadParticleProvidersAndHudLayer() {
        Game game = new Game();
        assertTrue(game.loader.mods.get(0) instanceof DAPMod);
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(dap("corruption")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(dap("corruption_particles")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(dap("lightning_particles")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(dap("electricity")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(dap("mulligan_proc")));
        assertTrue(NetworkRegistry.clientboundIds().contains(dap("sync_hud")));
        Minecraft client = Minecraft.getInstance();
        // The key set is compared as a list, so the two providers must also appear in this order.
        assertEquals(List.of(dap("corruption_particles"), dap("lightning_particles")), List.copyOf(client.particleEngine.providers().keySet()));
        List<ResourceLocation> layers = client.gui.ids();
        // The mod's layer must sit directly after the chat layer: its index is chat's plus one.
        assertEquals(layers.indexOf(ResourceLocation.withDefaultNamespace("chat")) + 1, layers.indexOf(dap("destiny_mod_ui")));
        // The perks read the init classes: their holders reach the entries that DAPMod registered.
        assertSame(com.cydevik.dap.effect.ModEffects.CORRUPTION_EFFECT.value(), com.cydevik.dap.init.ModEffects.CORRUPTION.value());
        assertSame(com.cydevik.dap.particles.ModParticles.LIGHTNING_PARTICLE.get(), com.cydevik.dap.init.ModParticles.LIGHTNING_PARTICLE.get());
        assertSame(com.cydevik.dap.sound.ModSounds.AMMO_RECEIVED.get(), com.cydevik.dap.init.ModSounds.AMMO_RECEIVED.get());
    }
}
