// Stand-in (stubs/) for TaCZ's items: the gun and the ammo box (its AmmoId in CUSTOM_DATA).
package com.tacz.guns.init;

import com.tacz.guns.item.ModernKineticGunItem;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ModItems {
    private static final ModernKineticGunItem GUN = new ModernKineticGunItem();
    private static final Item AMMO_ITEM = new Item("ammo", 999) {
        @Override
        public String getName(ItemStack stack) {
            return "ammo " + stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString("AmmoId");
        }
    };
    public static final Supplier<ModernKineticGunItem> MODERN_KINETIC_GUN = () -> GUN;
    public static final Supplier<Item> AMMO = () -> AMMO_ITEM;
}
