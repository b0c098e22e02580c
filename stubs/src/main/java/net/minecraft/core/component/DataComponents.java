// Stand-in (stubs/) for Minecraft's item data components that the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
}
