/*
 * Implements the suros legacy perk with two stateless handlers that act only when the gun carries
 * that attachment. Gun hits deal more damage once the magazine is at or below half, rising as it
 * empties, and kills sometimes regenerate a hurt player.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SurosLegacyEvent
{
    public static void onEntityHurtByGunEvent(EntityHurtByGunEvent.Pre event, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:suros_legacy")))
        {
            return;
        }

        final IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null)
        {
            return;
        }
        final Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty())
        {
            return;
        }
        // Integer division rounds down, so a 31-round magazine gives 15. With 30 rounds and 10
        // left, t is 5/15 and the multiplier is about 1.067.
        final int halfMagazineSize = gunIndexOpt.get().getGunData().getAmmoAmount() / 2;
        final int currentAmmo = iGun.getCurrentAmmoCount(gun);

        // Equivalent to currentAmmo <= halfMagazineSize.
        if (iGun.getCurrentAmmoCount(gun) < halfMagazineSize + 1)
        {
            // t runs from 0 at exactly half to 1 when empty, so the multiplier grows from 1.05 to
            // 1.1; a magazine under 2 rounds makes the half 0, where only empty is below it: t is 1.
            float t = halfMagazineSize == 0 ? 1f : (float) (halfMagazineSize - currentAmmo) / halfMagazineSize;
            final float damageMultiplier = org.joml.Math.lerp(1.05F, 1.1F, t);

            final float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:suros_legacy")))
        {
            return;
        }

        // nextInt(0, 11) yields 0 to 10, so the test below passes on 8, 9 or 10, a 3 in 11 chance
        // per kill; the roll is taken even at full health.
        final int random = ThreadLocalRandom.current().nextInt(0, 11);
        if (player.getHealth() < player.getMaxHealth() && random > 7)
        {
            AmmoUtils.addPotionEffect(player, MobEffects.REGENERATION, 40, 2, false, false, true);
        }
    }
}
