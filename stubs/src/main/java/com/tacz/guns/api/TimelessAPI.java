// Stand-in (stubs/) for TaCZ's API: gun data is read from standin/gunpack.txt, which stands for
// the gun pack.
package com.tacz.guns.api;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = load();

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(gunId == null ? null : GUNS.get(gunId));
    }

    /** The client's display of the gun in the stack. */
    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? Optional.empty() : getCommonGunIndex(gun.getGunId(stack)).map(i -> new GunDisplayInstance(gun.getGunId(stack)));
    }

    /** Lines "gunId magazine ammoId emptyReloadSeconds rpm fireSoundMultiplier"; # starts a comment. */
    private static Map<ResourceLocation, CommonGunIndex> load() {
        Map<ResourceLocation, CommonGunIndex> guns = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TimelessAPI.class.getResourceAsStream("/standin/gunpack.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length < 6) continue;
                guns.put(ResourceLocation.parse(f[0]), new CommonGunIndex(new GunData(Integer.parseInt(f[1]),
                        ResourceLocation.parse(f[2]), Float.parseFloat(f[3]), Integer.parseInt(f[4]), Float.parseFloat(f[5]))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return guns;
    }
}
