// Stand-in (stubs/) for NeoForge's item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Takes up to amount from the slot; with simulate, only says what it would take. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
