// Stand-in (stubs/) for TaCZ's gun item: its state lives in CUSTOM_DATA, and reloading draws
// rounds of the gun's ammo id from an inventory.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class AbstractGunItem extends Item implements IGun {
    protected AbstractGunItem() {
        super("gun", 1);
    }

    private static CompoundTag tag(ItemStack gun) {
        return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void edit(ItemStack gun, java.util.function.Consumer<CompoundTag> change) {
        CompoundTag tag = tag(gun);
        change.accept(tag);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        String id = tag(gun).getString("GunId");
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    public void setGunId(ItemStack gun, ResourceLocation id) { edit(gun, t -> t.putString("GunId", id.toString())); }

    @Override
    public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        String id = tag(gun).getCompound("Attachments").getString(type.name());
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    public void setAttachmentId(ItemStack gun, AttachmentType type, ResourceLocation id) {
        edit(gun, t -> {
            CompoundTag attachments = t.getCompound("Attachments");
            attachments.putString(type.name(), id.toString());
            t.put("Attachments", attachments);
        });
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) { return tag(gun).getInt("AmmoCount"); }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int count) { edit(gun, t -> t.putInt("AmmoCount", Math.max(0, count))); }

    @Override
    public FireMode getFireMode(ItemStack gun) {
        String mode = tag(gun).getString("FireMode");
        return mode.isEmpty() ? FireMode.UNKNOWN : FireMode.valueOf(mode);
    }

    @Override
    public void setFireMode(ItemStack gun, FireMode mode) { edit(gun, t -> t.putString("FireMode", mode.name())); }

    @Override
    public void setHeatAmount(ItemStack gun, float heat) { edit(gun, t -> t.putFloat("HeatAmount", heat)); }

    @Override
    public int getRPM(ItemStack gun) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun)).map(i -> i.getGunData().getRoundsPerMinute()).orElse(0);
    }

    /** Takes up to `needed` rounds of the gun's ammo from the handler; returns how many it took. */
    public int findAndExtractInventoryAmmo(IItemHandler handler, ItemStack gun, int needed) {
        String ammoId = TimelessAPI.getCommonGunIndex(getGunId(gun)).map(CommonGunIndex::getGunData)
                .map(d -> d.getAmmoId().toString()).orElse("");
        int taken = 0;
        for (int slot = 0; slot < handler.getSlots() && taken < needed; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && ammoId.equals(tag(stack).getString("AmmoId"))) {
                taken += handler.extractItem(slot, needed - taken, false).getCount();
            }
        }
        return taken;
    }

    @Override
    public String getName(ItemStack stack) { return String.valueOf(getGunId(stack)); }
}
