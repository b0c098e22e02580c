package com.cydevik.dap.utils;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Yardımcı fonksiyonlar
 */
public class TaCZHelper {
    /**
     * Concurrent map so readers and writers on different threads can use it without extra locking.
     */
    public static final Map<UUID, Boolean> isGlowVisionActive = new ConcurrentHashMap<>();

    /**
     * Belirtilen ItemStack'in bir silah olup olmadığını ve o silaha belirtilen attachment'ın takılı olup olmadığını kontrol eder.
     *
     * @param gunStack      Kontrol edilecek silahın ItemStack'i.
     * @param attachmentId  Aranan eklentinin ResourceLocation ID'si.
     * @return eklenti silaha takılıysa true.
     */
    public static boolean hasAttachment(ItemStack gunStack, ResourceLocation attachmentId) {
        // Checks every attachment slot type; matching any one slot returns true.
        if (gunStack.getItem() instanceof IGun gun) {

            // TaCZ'deki tüm eklenti türlerini tek tek kontrol et
            for (AttachmentType type : AttachmentType.values()) {
                // Silah üzerindeki bu türdeki eklentinin ID'sini al.
                final ResourceLocation equippedId = gun.getAttachmentId(gunStack, type);

                // Eğer takılı eklenti ID'si, aradığımızla eşleşiyorsa true döndür.
                if (equippedId.equals(attachmentId)) {
                    return true;
                }
            }
        }
        // Silah değiliz veya belirtilen eklenti takılı değilse false döndür.
        return false;
    }

    /**
     * Silahın ID'sini string olarak döndürür; silah değilse boş string.
     */
    public static String getGunIdFromNBT(ItemStack gun) {
        final IGun gunObject = IGun.getIGunOrNull(gun);

        // Silah nesnesi bulunamazsa boş string döndür
        if (gunObject == null) {
            // Callers get an empty string rather than null for non-gun stacks.
            return "";
        }

        final ResourceLocation gunId = gunObject.getGunId(gun);

        // String'e çevir ve döndür.
        return gunId.toString();
    }

    public static ParticleOptions getGunElement(String value) {

        // value'nun sondan ikinci karakteri partikül tipini belirler

        if (value.length() > 2) {
            char penult = value.charAt(value.length() - 2);

            return switch (penult) {
                case '\u269b' -> ParticleTypes.ENCHANTED_HIT;
                case '\u25ce' -> ParticleTypes.WITCH;
                default -> ParticleTypes.FLAME; // Diğer tüm karakterler için
            };
        }

        return ParticleTypes.FLAME; // Kısa değerler için varsayılan partikül
    }

    /**
     * Reads the synced aiming flag; players not backed by IGunOperator count as not aiming.
     */
    public static boolean isAiming(Player player) {
        // Nişan alma bilgisi IGunOperator üzerinden alınır
        if (player instanceof IGunOperator operator) {
            // Senkronize nişan alma durumunu al
            return operator.getSynIsAiming();
        }
        // Default false dondurelim
        return false;
    }

    /**
     * Fonksiyon sadece mesajı kullanıcya yollar
     *
     * @param message Yollanacak mesaj.
     */
    public static void sendLocalChat(String message) {
        // Client-only: touches Minecraft.getInstance(), so calling it on a dedicated server fails.
        // Does nothing when no local player exists.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.sendSystemMessage(Component.literal(message));
        }
    }
}
