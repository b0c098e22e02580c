/*
 * Registers a client HUD layer drawn above chat that shows the perk state held in the static
 * HudState fields, which other code fills in. Each frame it draws nothing unless the GUI is
 * visible, a player exists and the main-hand item is a TaCZ gun. It then draws the active perk's
 * name in that perk's colour in the bottom-left corner, adding the level for perks that have
 * levels. When the master-of-arms flag is set, a second line goes directly above it.
 */
package com.cydevik.dap.client;

import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.PerkType;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "dap", value = Dist.CLIENT)
public class ClientHUDOverlay {

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CHAT,
                ResourceLocation.fromNamespaceAndPath("dap", "destiny_mod_ui"),
            (guiGraphics, deltaTracker) -> {
            Minecraft mc = Minecraft.getInstance();
            // hideGui is the toggled hidden-HUD state, and the player is null while no world is
            // loaded, so both cases skip drawing.
            if (mc.options.hideGui || mc.player == null) return;

            ItemStack gun = mc.player.getMainHandItem();

            IGun tacz = IGun.getIGunOrNull(gun);
            // Without a gun in the main hand, nothing is drawn even if HudState still holds an
            // active perk.
            if(tacz == null)return;

            String text = HudState.activePerk.getDisplayName();
            int color = HudState.activePerk.getColor();

            if(HudState.activePerk.hasLevels()){
                text = text + ": x" + HudState.perkLevel;
            }
            // The NONE perk is shown as an empty string, but drawString still runs with that empty
            // text.
            if(text.equals(PerkType.NONE.getDisplayName())){
                text = "";
            }

            int height = guiGraphics.guiHeight();

            // The y value puts the text's top one line height plus 10 pixels above the bottom
            // edge, so the first line sits 10 pixels above the screen bottom.
            guiGraphics.drawString(mc.font,
                    text, 10, height - 10 - mc.font.lineHeight, color, true);

            //Для второго перка Destiny
            if(HudState.masterOfArms){
                // Drawn 10 pixels higher than the first line, and it reuses the active perk's
                // colour rather than a colour of its own.
                guiGraphics.drawString(mc.font,
                        PerkType.MASTER_OF_ARMS.getDisplayName() + ": x" + HudState.masterOfArmsLvl,
                        10, height - 20 - mc.font.lineHeight, color, true);
            }
        });
    }
}
