/*
 * Runs a two-kill ammo perk for guns carrying the destiny:zhalo_perk attachment. The kill count
 * and the time of the first kill are kept in the gun's custom data rather than in static state.
 * onKill refills 18 rounds on the second kill and may chain lightning to nearby enemies.
 * onPlayerTick drops a lone kill after 30 ticks, and onDrawGun clears both values.
 */
package com.cydevik.dap.event.perks;

import com.cydevik.dap.particles.ModParticles;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class ZhaloEvent {

    private static final String KILL_COUNT = "kill_count";
    private static final String KILL_TIME = "kill_time";

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:zhalo_perk"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // A count of 0 records the first kill and its time; any higher count pays out 18 rounds
        // and resets. Only the count is removed, so the old KILL_TIME stays until the next first
        // kill overwrites it.
        if (tag.getInt(KILL_COUNT) < 1) {
            tag.putInt(KILL_COUNT, tag.getInt(KILL_COUNT) + 1);
            tag.putLong(KILL_TIME, player.level().getGameTime());
        } else {
            tag.remove(KILL_COUNT);
            AmmoUtils.addAmmo(gun, 18);
            if (!player.level().isClientSide() && player instanceof ServerPlayer) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(),
                        SoundSource.PLAYERS, 4F, 1F);
            }
        }

        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // About half of kills chain lightning: each living entity within 2.5 blocks of the
        // target's box, other than the player and its allies, takes 8 lightning damage. The sound
        // and particles sit inside the loop, so they play at the target once for each entity
        // found.
        if (player.getRandom().nextFloat() <= 0.5F) {
            Level level = player.level();
            if (level instanceof ServerLevel serverLevel) {
                for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(2.5))) {
                    if (nearby != player && !nearby.isAlliedTo(player)) {
                        nearby.hurt(level.damageSources().lightningBolt(), 8F);
                    }
                    target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                            ModSounds.ELECTRICITY.get(), SoundSource.PLAYERS, 0.2F, 1F);
                    serverLevel.sendParticles(ModParticles.LIGHTNING_PARTICLE.get(), target.getX(),
                            target.getY(0.5), target.getZ(), 2, 0.3, 0.3, 0.3,0.05);
                }
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:zhalo_perk"))) {
            return;
        }

        long currentTime = player.level().getGameTime();
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // Measured in game ticks: a first kill at tick 500 is dropped at tick 531, since the
        // difference of 31 is above 30. A second kill made while the count survives pays out.
        float duration = 30F;

        if (tag.getInt(KILL_COUNT) > 0 && currentTime - tag.getLong(KILL_TIME) > duration) {
            tag.remove(KILL_COUNT);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Drawing resets the streak, so a kill made before switching weapons does not count toward the
     * bonus.
     */
    public static void onDrawGun(ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:zhalo_perk"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        tag.remove(KILL_COUNT);
        tag.remove(KILL_TIME);

        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

}
