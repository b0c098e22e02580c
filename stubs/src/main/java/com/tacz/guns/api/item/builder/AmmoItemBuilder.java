// Stand-in (stubs/) for TaCZ's ammo stack builder.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    public static AmmoItemBuilder create() { return new AmmoItemBuilder(); }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.AMMO.get(), count);
        CompoundTag tag = new CompoundTag();
        tag.putString("AmmoId", id.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
