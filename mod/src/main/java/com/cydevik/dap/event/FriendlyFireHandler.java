/*
 * Suppresses damage and knockback from area-effect clouds whose owner is on a team allied with the
 * struck entity. The damage handler can read the cloud directly as the damage source's direct
 * entity. The knockback event carries no source, so that handler instead looks for any cloud whose
 * box overlaps the target's bounding box.
 */
package com.cydevik.dap.event;

import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

@EventBusSubscriber(modid = "dap")
public class FriendlyFireHandler {
    @SubscribeEvent
    public static void onFriendlyDamage(LivingIncomingDamageEvent event) {
       if(event.getSource().getDirectEntity() instanceof AreaEffectCloud cloud){

           LivingEntity owner = cloud.getOwner();
           LivingEntity target = event.getEntity();

           // An owner with no team never suppresses anything, so clouds from unteamed owners
           // always hurt.
           if(owner != null && target != null && owner.getTeam() != null){
               if(owner.getTeam().isAlliedTo(target.getTeam())){
                   event.setCanceled(true);
               }
           }
       }
    }
    @SubscribeEvent
    public static void onFriendlyKnockback(LivingKnockBackEvent event) {
        LivingEntity target = event.getEntity();

        // Any knockback is cancelled while an allied-owned cloud overlaps the target, whatever
        // actually caused it.
        target.level().getEntitiesOfClass(
                AreaEffectCloud.class,
                target.getBoundingBox()
        ).forEach(cloud -> {

            LivingEntity owner = cloud.getOwner();

            if(owner != null && owner.getTeam() != null){
                if(owner.getTeam().isAlliedTo(target.getTeam())){
                    // Strength is zeroed as well as cancelling the event.
                    event.setStrength(0);
                    event.setCanceled(true);
                }
            }
        });
    }
}
