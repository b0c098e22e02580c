// Stand-in (stubs/) for TaCZ's gun item interface: a gun keeps its id, attachments, ammo count,
// fire mode and heat in the stack's CUSTOM_DATA.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack gun);

    ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int count);

    FireMode getFireMode(ItemStack gun);

    void setFireMode(ItemStack gun, FireMode mode);

    void setHeatAmount(ItemStack gun, float heat);

    int getRPM(ItemStack gun);
}
