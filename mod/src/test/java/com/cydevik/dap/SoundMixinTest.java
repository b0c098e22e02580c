package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The client mixins, applied by the loader, change TaCZ's gun sounds. */
class SoundMixinTest extends GameTest {
    private List<String> gunSounds() {
        return game.changes().stream().filter(l -> l.startsWith("gun sound ")).map(l -> l.split(" ")[2]).toList();
    }

    @Test
    void reloadSoundsAreSilencedWhileTheGunCarriesReloadSpeed() {
        game.give("destiny:hand_cannon", "destiny:outlaw");
        game.ammo(20, null);
        game.fire(1);
        game.changes();
        game.reload();
        assertEquals(List.of("destiny:hand_cannon/reload_tactical", "destiny:hand_cannon/mag_out", "destiny:hand_cannon/mag_in"), gunSounds());
        game.tick(60);
        kills(1, true);
        game.fire(1);
        game.changes();
        game.reload();
        assertEquals(List.of(), gunSounds());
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
    }
}
