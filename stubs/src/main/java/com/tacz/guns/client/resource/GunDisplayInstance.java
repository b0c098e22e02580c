// Stand-in (stubs/) for TaCZ's client display of a gun: its sounds, named after the gun id.
package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

public class GunDisplayInstance {
    private final ResourceLocation gunId;

    public GunDisplayInstance(ResourceLocation gunId) {
        this.gunId = gunId;
    }

    public ResourceLocation getSounds(String name) {
        return ResourceLocation.fromNamespaceAndPath(gunId.getNamespace(), gunId.getPath() + "/" + name);
    }
}
