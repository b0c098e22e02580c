/*
 * Drives a game through the GameTest helpers and reads back the gun sounds it records. After
 * kills, the player's own hand cannon reloads silently or swaps in a special shoot sound. A second
 * player's auto rifle, played through SoundPlayManager directly, keeps its plain sounds.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.init.ModItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The client mixins, applied by the loader, change TaCZ's gun sounds, each for its shooter's gun. */
class SoundMixinTest extends GameTest {
    private List<String> gunSounds() {
        // Keeps only the recorded gun sound lines and takes the third space-separated word of
        // each, so "gun sound destiny:hand_cannon/shoot (volume 0.80, distance 64)" gives
        // destiny:hand_cannon/shoot.
        return game.changes().stream().filter(l -> l.startsWith("gun sound ")).map(l -> l.split(" ")[2]).toList();
    }

    /** Another player, holding a plain auto rifle. */
    private ServerPlayer friendWithAGun() {
        ServerPlayer friend = game.join("Friend", null);
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        ModItems.MODERN_KINETIC_GUN.get().setGunId(gun, ResourceLocation.parse("destiny:auto_rifle"));
        // Slot 0 must hold the gun, as both tests look it up through getMainHandItem.
        friend.getInventory().setItem(0, gun);
        game.changes();
        return friend;
    }

    @Test
    void reloadSoundsAreSilencedWhileTheGunCarriesReloadSpeed() {
        game.give("destiny:hand_cannon", "destiny:outlaw");
        game.ammo(20, null);
        game.fire(1);
        game.changes();
        game.reload();
        // Firing one of twenty rounds leaves ammo in the gun, hence reload_tactical; mag_out and
        // mag_in come from the reload animation's keyframes.
        assertEquals(List.of("destiny:hand_cannon/reload_tactical", "destiny:hand_cannon/mag_out", "destiny:hand_cannon/mag_in"), gunSounds());
        game.tick(60);
        kills(1, true);
        game.fire(1);
        game.changes();
        game.reload();
        // After the kill, the same reload plays no sound at all.
        assertEquals(List.of(), gunSounds());
        ServerPlayer friend = friendWithAGun();
        // The friend's reload goes straight to SoundPlayManager with a round in the barrel and
        // must still sound, so the silencing follows only the shooter's own gun.
        SoundPlayManager.playReloadSound(friend, TimelessAPI.getGunDisplay(friend.getMainHandItem()).orElseThrow(), true);
        assertEquals(List.of("destiny:auto_rifle/reload_tactical"), gunSounds());
    }

    @Test
    void specialShootSwapsTheShootSound() {
        game.give("destiny:hand_cannon", "destiny:memento_mori");
        game.ammo(20, null);
        game.fire(1);
        assertEquals(List.of("destiny:hand_cannon/shoot"), gunSounds());
        kills(1, false);
        game.reload();
        game.tick(51);
        game.changes();
        game.fire(1);
        assertEquals(List.of("destiny:hand_cannon/shoot_special"), gunSounds());
        ServerPlayer friend = friendWithAGun();
        SoundPlayManager.playShootSound(friend, TimelessAPI.getGunDisplay(friend.getMainHandItem()).orElseThrow(),
                TimelessAPI.getCommonGunIndex(ResourceLocation.parse("destiny:auto_rifle")).orElseThrow().getGunData());
        assertEquals(List.of("destiny:auto_rifle/shoot"), gunSounds());
    }
}
