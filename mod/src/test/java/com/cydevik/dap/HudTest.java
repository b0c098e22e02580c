/*
 * Checks the path from TaCZHelper.sendPerkMessage to the drawn HUD line: text, position and colour
 * for each perk type, a blank line once the hand is emptied, and no line for PerkType.NONE.
 */
package com.cydevik.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

class HudTest {
    private final Game game = new Game();

    private List<String> hud() {
        return game.changes().stream().filter(l -> l.startsWith("hud: ")).toList();
    }

    @Test
    void aPerkMessageFromTheServerIsDrawnWhileAGunIsHeld() {
        game.give("destiny:hand_cannon");
        TaCZHelper.sendPerkMessage(game.player, PerkType.RAMPAGE, 3);
        assertEquals(List.of("hud: Rampage: x3 @10,221 #FFFFFF"), hud());
        TaCZHelper.sendPerkMessage(game.player, PerkType.MULLIGAN, 0);
        assertEquals(List.of("hud: Mulligan @10,221 #FFAA00"), hud());
        game.empty();
        assertEquals(List.of("hud: (nothing)"), hud());
        game.select(0);
        TaCZHelper.sendPerkMessage(game.player, PerkType.NONE, 0);
        // With the gun drawn again, a NONE message must not add any hud line.
        assertEquals(List.of(), hud());
    }
}
