/*
 * Helpers that act on TaCZ guns and on the player: refilling a magazine, pushing overflow or extra
 * rounds into the inventory, finding a tagged ammo stack, adding or removing one attribute
 * modifier, and applying effects, fire or freezing. The ammo methods look up the gun's common
 * index to read magazine capacity and ammo id, and return quietly when the stack is not a gun or
 * no index exists. addAttribute and removeAttribute share MODIFIER_ID, so they work as a pair on a
 * single modifier per attribute.
 */
package com.cydevik.dap.utils;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class AmmoHelper {

    /**
     * Because every call uses this one id, a second addAttribute on the same attribute replaces
     * the earlier amount instead of stacking; each distinct attribute carries its own copy.
     */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("dap", "dynamic_modifier");

    // Ammo & Inventory

    public static void addAmmo(ItemStack gun, int toReturn) {
        // A stack that is not a gun yields null here and the method does nothing.
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        // Capacity comes from the gun's data, not the stack. Example: capacity 30, current 29,
        // toReturn 3 gives min(32, 30) = 30.
        int magazineSize = gunIndexOpt.get().getGunData().getAmmoAmount();
        int currentAmmo = iGun.getCurrentAmmoCount(gun);

        // A magazine already at or above capacity is left as is; without this guard, min would
        // pull an over-full magazine down to capacity.
        if (currentAmmo < magazineSize) {
            int newAmmo = Math.min(currentAmmo + toReturn, magazineSize);
            iGun.setCurrentAmmoCount(gun, newAmmo);
        }
    }

    /**
     * Returns how many rounds TaCZ's inventory search extracted; in creative mode it reports the
     * full request without touching the inventory, and it returns -1 when the player exposes no
     * item-handler capability.
     */
    public static int removedAmmoFromInv(ItemStack gun, int toRemove, Player player) {
        if (player.isCreative()) return toRemove;

        Item gunItem = gun.getItem();
        // Callers must pass a gun stack; any other item makes this cast throw ClassCastException.
        AbstractGunItem agi = (AbstractGunItem) gunItem;

        IItemHandler inventory = player.getCapability(Capabilities.ItemHandler.ENTITY);
        if (inventory != null) {
            return agi.findAndExtractInventoryAmmo(inventory, gun, toRemove);
        }
        return -1;
    }

    /**
     * Fills the magazine and pushes rounds beyond capacity into the inventory. Example: capacity
     * 30, current 25, toReturn 8 gives total 33 and overflow 3, so the magazine becomes 30 and a
     * stack of 3 ammo goes to the player.
     */
    public static void giveAmmoToPlayer(ItemStack gun, int toReturn, Player player) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        int maxCapacity = gunIndexOpt.get().getGunData().getAmmoAmount();
        int currentAmmo = iGun.getCurrentAmmoCount(gun);
        int totalAmmo = currentAmmo + toReturn;
        int overflow = totalAmmo - maxCapacity;

        if (overflow > 0) {
            iGun.setCurrentAmmoCount(gun, maxCapacity);

            // The ammo item is identified by an AmmoId string in its custom data, which the next
            // lines write.
            ItemStack excessAmmo = new ItemStack(ModItems.AMMO.get(), overflow);

            // The existing custom data is copied, AmmoId is added, and a new component is set
            // back, because CustomData is immutable and copyTag returns a copy.
            CustomData customData = excessAmmo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag ammoNbt = customData.copyTag();
            ammoNbt.putString("AmmoId", gunIndexOpt.get().getGunData().getAmmoId().toString());
            excessAmmo.set(DataComponents.CUSTOM_DATA, CustomData.of(ammoNbt));

            // Whatever add cannot place stays in excessAmmo and is dropped at the player instead
            // of being lost.
            if (!player.getInventory().add(excessAmmo)) {
                player.drop(excessAmmo, false);
            }
        } else {
            // No overflow, so the whole total fits; example: capacity 30, current 10, toReturn 5
            // sets 15.
            iGun.setCurrentAmmoCount(gun, totalAmmo);
        }
    }

    /**
     * Unlike giveAmmoToPlayer, the magazine is not touched: all toReturn rounds become an ammo
     * stack built by TaCZ's AmmoItemBuilder with the gun's ammo id, dropped if the inventory
     * cannot hold it.
     */
    public static void addAmmoToInv(ItemStack gun, int toReturn, Player player) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        AmmoItemBuilder ammoItemBuilder = AmmoItemBuilder.create();
        ammoItemBuilder.setId(gunIndexOpt.get().getGunData().getAmmoId());
        ammoItemBuilder.setCount(toReturn);
        ItemStack excessAmmo = ammoItemBuilder.build();

        if (!player.getInventory().add(excessAmmo)) {
            player.drop(excessAmmo, false);
        }
    }


    /**
     * Scans slots in index order and returns the first stack whose AmmoId tag equals ammoId, or
     * null when none matches; the stack's count is not checked, and the returned stack is the live
     * inventory stack.
     */
    public static ItemStack hasAmmoInInv(Player player, String ammoId) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {

            ItemStack stackInSlot = player.getInventory().getItem(i);
            CustomData customData = stackInSlot.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);

            // Empty slots and stacks with no custom data are skipped before any tag copy is made.
            if (stackInSlot.isEmpty() || customData.isEmpty()) continue;

            CompoundTag nbt = customData.copyTag();
            if (nbt.getString("AmmoId").equals(ammoId)) {
                return stackInSlot;
            }
        }
        return null;
    }

    // Attributes

    /**
     * Добавляет постоянный модификатор к выбранному атрибуту игрока.
     * @param player Целевой игрок
     * @param attribute Атрибут
     * @param amount Величина, прибавляемая к значению атрибута
     */
    public static void addAttribute(Player player, Holder<Attribute> attribute, double amount) {
        // getAttribute gives null when the player has no instance of that attribute, and then
        // nothing is added.
        AttributeInstance instance = player.getAttribute(attribute);

        if (instance != null) {
            AttributeModifier modifier = new AttributeModifier(
                    MODIFIER_ID,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            );

            // Permanent modifiers are saved with the entity, so the bonus outlasts reloads until
            // removeAttribute drops it; an earlier modifier with MODIFIER_ID is replaced.
            instance.addOrReplacePermanentModifier(modifier);
        }
    }

    /**
     * Удаляет модификатор, добавленный методом addAttribute, у выбранного атрибута.
     * @param player Целевой игрок
     * @param attribute Атрибут, с которого нужно снять усиление
     */
    public static void removeAttribute(Player player, Holder<Attribute> attribute) {
        AttributeInstance instance = player.getAttribute(attribute);

        if (instance == null) return;
        // Removes only the modifier with MODIFIER_ID; other modifiers on the attribute stay.
        instance.removeModifier(MODIFIER_ID);
    }

    /**
     * Passes every argument through to MobEffectInstance; duration is in ticks and amplifier 0 is
     * the first level.
     */
    public static void addPotionEffect(LivingEntity target, Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        target.addEffect(new MobEffectInstance(effect, duration,amplifier, ambient, visible, showIcon));
    }

    // GAME PLAY PERKS

    public static void igniteEntity(LivingEntity target, int seconds) {
        // Fire is applied on both sides, but the single lava particle at eye height is sent only
        // from a server level, which broadcasts it to clients.
        target.igniteForSeconds(seconds);
        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.LAVA,
                    target.getX(), target.getY() + target.getEyeHeight(), target.getZ(),
                    1, 0.0, 0.0, 0.0, 0
            );
        }
    }

    public static void freezeEntity(LivingEntity target, int seconds) {
        // The value of seconds goes to setTicksFrozen unchanged, as a tick count; the snowflake
        // particle is sent only from a server level.
        target.isInPowderSnow = true;
        target.setTicksFrozen(seconds);

        if (target.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                    target.getX(), target.getY() + target.getEyeHeight(), target.getZ(),
                    1, 0.0, 0.0, 0.0, 0
            );
        }
    }
}
