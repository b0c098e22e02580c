// Stand-in (stubs/) for NeoForge's capabilities: a player's inventory as an item handler.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class Capabilities {
    public static class ItemHandler {
        /**
         * Only players provide this handler, built right here. In NeoForge, entity capability
         * providers are registered through RegisterCapabilitiesEvent.
         */
        public static final EntityCapability<IItemHandler, Void> ENTITY = new EntityCapability<>(entity ->
                entity instanceof Player player ? of(player.getInventory()) : null);

        private static IItemHandler of(Inventory inventory) {
            return new IItemHandler() {
                public int getSlots() { return inventory.getContainerSize(); }

                public ItemStack getStackInSlot(int slot) { return inventory.getItem(slot); }

                public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    ItemStack stack = inventory.getItem(slot);
                    if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
                    if (simulate) {
                        ItemStack copy = stack.copy();
                        copy.setCount(Math.min(amount, stack.getCount()));
                        return copy;
                    }
                    ItemStack taken = stack.split(amount);
                    if (stack.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
                    return taken;
                }
            };
        }
    }
}
