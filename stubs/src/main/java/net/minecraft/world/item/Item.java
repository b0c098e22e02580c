// Stand-in (stubs/) for Minecraft's Item: a named kind of stack.
package net.minecraft.world.item;

public class Item {
    private final String name;
    private final int maxStackSize;

    public Item(String name, int maxStackSize) {
        this.name = name;
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** The stack's name as shown. */
    public String getName(ItemStack stack) { return name; }

    @Override
    public String toString() { return name; }
}
