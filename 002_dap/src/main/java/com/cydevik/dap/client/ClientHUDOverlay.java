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

/**
 * Registered only on the client side, so the layer callback never runs on a dedicated server.
 */
@EventBusSubscriber(modid = "dap", value = Dist.CLIENT)
public class ClientHUDOverlay {

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // Drawn above the chat layer, so chat lines cannot cover the perk text.
        event.registerAbove(
                VanillaGuiLayers.CHAT,
                ResourceLocation.fromNamespaceAndPath("dap", "destiny_mod_ui"),
                (guiGraphics, deltaTracker) -> {

                    Minecraft mc = Minecraft.getInstance();

                    // Nothing is drawn while the GUI is hidden or before a player exists, which
                    // also keeps mc.player non-null below.
                    if (mc.options.hideGui || mc.player == null) {
                        return;
                    }

                    // показываем перк только с оружием TaCZ в руке
                    ItemStack gun = mc.player.getMainHandItem();
                    IGun iGun = IGun.getIGunOrNull(gun);

                    if (iGun == null) {
                        return;
                    }

                    // Levelled perks append the stack count, e.g. level 3 gives "<name>: x3".
                    String text = HudState.activePerk.getDisplayName();
                    int color = HudState.activePerk.getColor();
                    if (HudState.activePerk.hasLevels()) {
                        text += ": x" + HudState.perkLevel;
                    }

                    // NONE is detected by comparing display text, so any perk sharing NONE's
                    // display name would also be hidden.
                    if (text.equals(PerkType.NONE.getDisplayName())) {
                        return;
                    }

                    // Anchored to the bottom-left corner: x is 10 and the baseline sits 10 pixels
                    // plus one font line above the screen bottom.
                    int height = guiGraphics.guiHeight();

                    guiGraphics.drawString(
                            mc.font,
                            text,
                            10,
                            height - 10 - mc.font.lineHeight,
                            color,
                            true
                    );

                }
        );
    }
}
