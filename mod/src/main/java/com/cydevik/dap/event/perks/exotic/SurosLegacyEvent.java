/*
 * Applies a gun perk tied to the destiny:suros_legacy attachment through two handlers that keep no
 * state. Hits made with the magazine at or below half raise damage as ammo runs out, reading the
 * magazine size from the gun's common index. Kills made while the player is hurt have a random
 * chance of granting regeneration.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SurosLegacyEvent {
    public static void onEntityHurtByGunEvent(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:suros_legacy")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        // Integer division rounds odd magazines down, so 31 rounds gives 15. The check below holds
        // at 15 or fewer rounds; with a 30-round magazine and 5 loaded, t is 10/15 and the
        // multiplier is about 1.083.
        int halfMagazineSize = gunIndexOpt.get().getGunData().getAmmoAmount() / 2;
        int currentAmmo = iGun.getCurrentAmmoCount(gun);
        if (iGun.getCurrentAmmoCount(gun) < halfMagazineSize + 1) {
            // t runs from 0 at half magazine to 1 when empty, so damage scales from 1.05x to 1.1x.
            // A magazine of 0 or 1 makes halfMagazineSize 0; only empty is below it, so t is 1.
            float t = halfMagazineSize == 0 ? 1f : (float) (halfMagazineSize - currentAmmo) / halfMagazineSize;
            float damageMultiplier = org.joml.Math.lerp(1.05F, 1.1F, t);
            float newDamage = event.getBaseAmount() * damageMultiplier;

            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:suros_legacy")) return;

        // nextInt(0, 11) returns 0 through 10, so random > 7 succeeds for 8, 9 or 10, a 3 in 11
        // chance; the number is drawn even at full health, when no effect can follow.
        int random = ThreadLocalRandom.current().nextInt(0, 11);

        if (player.getHealth() < player.getMaxHealth()) {
            if (random > 7) {
                AmmoHelper.addPotionEffect(player, MobEffects.REGENERATION, 40, 2, false, false, true);
            }
        }
    }
}
