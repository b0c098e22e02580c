package com.cydevik.dap.utils;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Mermi, nitelik ve efekt işlemleri için yardımcı fonksiyonlar.
 */
public class AmmoUtils {

    /**
     * One shared id for every attribute this class touches, so each attribute holds at most one
     * such modifier and a new call replaces the previous amount rather than stacking.
     */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("dap", "dynamic_modifier");

    /**
     * Silaha mermi ekler ve şarjörün maksimum kapasitesini aşmasını engeller.
     *
     * @param gun       Üzerinde işlem yapılacak silah ItemStack'i.
     * @param toReturn  Silaha eklenecek mermi miktarı.
     */
    public static void addAmmo(ItemStack gun, int toReturn) {
        // Silah nesnesini güvenli bir şekilde al. Başarısız olursa işlemi durdur.
        final IGun iGun = IGun.getIGunOrNull(gun);
        // Non-gun stacks are ignored silently.
        if (iGun == null) {
            return;
        }

        // Silahın ID'sini alarak bilgilerini çek
        final Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) {
            return; // Silahın bilgileri bulunamadı, işlem yapma.
        }

        // Silahın maksimum şarjör kapasitesini öğren
        final int magazineSize = gunIndexOpt.get().getGunData().getAmmoAmount();
        // When ammo is already at or above capacity nothing changes, so an overfilled magazine is
        // never trimmed down. Example: capacity 30, current 25, toReturn 10 gives 30.
        final int currentAmmo = iGun.getCurrentAmmoCount(gun);

        // Şarjör zaten doluysa mermi ekleme
        if (currentAmmo < magazineSize) {
            // Eklenecek toplam miktar şarjörü aşmamalı
            final int newAmmo = Math.min(currentAmmo + toReturn, magazineSize);
            iGun.setCurrentAmmoCount(gun, newAmmo);
        }
    }


    /**
     * Returns what findAndExtractInventoryAmmo yields for the requested amount, or -1 when the
     * player exposes no item handler. The cast assumes the item is an AbstractGunItem; any other
     * item throws ClassCastException.
     */
    public static int removedAmmoFromInv(ItemStack gun, int toRemove, Player player) {
        Item gunItem = gun.getItem();

        // Envanterdeki uygun mermiyi TaCZ'nin kendi metoduyla bulup çıkar
        var agi = (com.tacz.guns.api.item.gun.AbstractGunItem) gunItem;
        // The inventory is passed on to the extraction call before the null check below runs.
        IItemHandler inventory = player.getCapability(Capabilities.ItemHandler.ENTITY);
        int extracted = agi.findAndExtractInventoryAmmo(inventory, gun, toRemove);

        if (inventory != null) {
            return extracted;
         }
        return  -1;
    }

    /**
     * Oyuncuya güvenli bir şekilde dinamik bir nitelik değişikliği ekler.
     *
     * @param player    Hedef oyuncu.
     * @param attribute Değiştirilecek niteliğin Holder'ı (örn: Attributes.ATTACK_SPEED).
     * @param amount    Eklenecek değer. Pozitif veya negatif olabilir.
     */
    public static void addAttribute(Player player, Holder<Attribute> attribute, double amount) {
        // Players lacking this attribute are left unchanged.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            // AttributeModifier oluştur: değiştirici ID'si, değeri ve işlem tipi (ADD_VALUE = ekle/çıkar)
            AttributeModifier modifier = new AttributeModifier(MODIFIER_ID, amount, AttributeModifier.Operation.ADD_VALUE);
            // Bu değiştiriciyi oyuncunun niteliğine ekle veya varsa üzerine yaz.
            // Bu, modifier'ın oyun yeniden yüklendiğinde bile kalıcı olmasını sağlar.
            instance.addOrReplacePermanentModifier(modifier);
        }
    }

    /**
     * Oyuncudan daha önce eklenmiş olan dinamik nitelik değişikliğini güvenli bir şekilde kaldırır.
     *
     * @param player    Hedef oyuncu.
     * @param attribute Kaldırılacak niteliğin Holder'ı.
     */
    public static void removeAttribute(Player player, Holder<Attribute> attribute) {
        // Removes only the modifier added by addAttribute; modifiers from other sources stay.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // Yalnızca MODIFIER_ID'ye sahip modifier'ı siler, diğerlerine dokunmaz.
        instance.removeModifier(MODIFIER_ID);
    }

    /**
     * Bir PotionEffect (iksir etkisi) oluşturur ve hedef LivingEntity'ye uygular.
     *
     * @param target    Etkinin uygulanacağı oyuncu veya mob.
     * @param effect    Uygulanacak etkinin Holder'ı (örn: MobEffects.POISON).
     * @param duration  Etkinin süresi (tick cinsinden).
     * @param amplifier Etkinin seviyesi (0'dan başlar. 0 = Seviye I, 1 = Seviye II...).
     * @param ambient   Etkinin işaret feneri gibi "doğal" bir kaynaktan mı geldiği.
     * @param visible   Etkinin parçacıklarının görünüp görünmeyeceği.
     * @param showIcon  Etkinin efekt ikonunun ekranda gösterilip gösterilmeyeceği.
     */
    public static void addPotionEffect(LivingEntity target, Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        // 1. Yeni bir PotionInstance (iksir etkisi) oluştur.
        // Yapıcı (constructor) metoda tüm gerekli parametreleri veriyoruz.
        MobEffectInstance effectInstance = new MobEffectInstance(
                effect,
                duration,
                amplifier,
                ambient,
                visible,
                showIcon
        );
        // 2. Oluşturulan bu iksir etkisini hedef varlığa (LivingEntity) uygula.
        target.addEffect(effectInstance);
    }

    /**
     * Bir varlığı tutuşturur ve göz hizasında bir lav partikülü oluşturur.
     *
     * @param target  Yakılacak varlık.
     * @param seconds Varlığın yanacağı saniye cinsinden bir sayı verin.
     */
    public static void igniteEntity(LivingEntity target, int seconds) {
        // Önce varlığı belirtilen süre boyunca tutuştur.
        target.igniteForSeconds(seconds);

        // Partiküller yalnızca sunucu tarafında gönderilir.
        if (target.level() instanceof ServerLevel serverLevel) {
            // With count 1 the spread and speed values are used as given, so a single lava
            // particle appears exactly at eye height.
            serverLevel.sendParticles(
                    ParticleTypes.LAVA,             // 1. Partikül Tipi
                    target.getX(),                  // 2. X Konumu (Varlığın tam ortasından)
                    target.getY() + target.getEyeHeight(), // 3. Y Konumu (Varlığın göz hizası)
                    target.getZ(),                  // 4. Z Konumu (Varlığın tam ortasından)
                    1,                              // 5. Oluşturulacak Partikül Sayısı
                    0.0D,                           // 6. Yayılma X
                    0.0D,                           // 7. Yayılma Y
                    0.0D,                           // 8. Yayılma Z
                    0.0D                            // 9. Hareket Hızı (Speed)
            );
        }
    }
}
