/*
 * Hands gun events from NeoForge and TaCZ to the per-perk handler classes, but only for players
 * using a gun against targets that are not allied and not creative players. Each subscriber finds
 * the player and the gun stack, then calls the perk handlers in a fixed order, and every handler
 * receives the same objects. Each server tick also compares the main-hand stack with the copy
 * stored in lastItemMap. When a gun is replaced by something that is not a gun, resetMaps clears
 * the per-player perk state. ClearAttributes removes gun attribute modifiers on draw, on an empty
 * hand and on logout.
 */
package com.cydevik.dap.event;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunDrawEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.client.HudState;
import com.cydevik.dap.event.perks.exotic.AceOfSpadesEvent;
import com.cydevik.dap.event.perks.exotic.BadJujuEvent;
import com.cydevik.dap.event.perks.exotic.ChaperoneEvent;
import com.cydevik.dap.event.perks.exotic.CloudstirkeEvent;
import com.cydevik.dap.event.perks.exotic.DeadManEvent;
import com.cydevik.dap.event.perks.exotic.FabianStrategyEvent;
import com.cydevik.dap.event.perks.exotic.FirstCurseEvent;
import com.cydevik.dap.event.perks.exotic.FourthHorsemanEvent;
import com.cydevik.dap.event.perks.exotic.GravitonLanceEvent;
import com.cydevik.dap.event.perks.exotic.HawkmoonLuckyEvent;
import com.cydevik.dap.event.perks.exotic.HawkmoonParacausalEvent;
import com.cydevik.dap.event.perks.exotic.IceBreakerEvent;
import com.cydevik.dap.event.perks.exotic.InvectiveEvent;
import com.cydevik.dap.event.perks.exotic.JadeRabbitEvent;
import com.cydevik.dap.event.perks.exotic.LastWordEvent;
import com.cydevik.dap.event.perks.exotic.LordOfWolvesEvent;
import com.cydevik.dap.event.perks.exotic.MonteCarloEvent;
import com.cydevik.dap.event.perks.exotic.NecrochasmEvent;
import com.cydevik.dap.event.perks.exotic.NoLandBeyondEvent;
import com.cydevik.dap.event.perks.exotic.RedDeathEvent;
import com.cydevik.dap.event.perks.exotic.SurosLegacyEvent;
import com.cydevik.dap.event.perks.exotic.ThornEvent;
import com.cydevik.dap.event.perks.exotic.ThunderlordEvent;
import com.cydevik.dap.event.perks.exotic.TommyMatchbookEvent;
import com.cydevik.dap.event.perks.exotic.TouchOfMaliceEvent;
import com.cydevik.dap.event.perks.exotic.TrespasserEvent;
import com.cydevik.dap.event.perks.exotic.VexMythoEvent;
import com.cydevik.dap.event.perks.exotic.WhisperEvent;
import com.cydevik.dap.event.perks.exotic.WitherhoardEvent;
import com.cydevik.dap.event.perks.exotic.ZenMeteorEvent;
import com.cydevik.dap.event.perks.exotic.ZhaloEvent;
import com.cydevik.dap.event.perks.normal.BroadsideEvent;
import com.cydevik.dap.event.perks.normal.CrowdControlEvent;
import com.cydevik.dap.event.perks.normal.DesperadoEvent;
import com.cydevik.dap.event.perks.normal.DualSpeedReceiverEvent;
import com.cydevik.dap.event.perks.normal.ExplosivePayloadEvent;
import com.cydevik.dap.event.perks.normal.FeedingFrenzyEvent;
import com.cydevik.dap.event.perks.normal.FireflyEvent;
import com.cydevik.dap.event.perks.normal.LifeSupportEvent;
import com.cydevik.dap.event.perks.normal.MasterOfArmsEvent;
import com.cydevik.dap.event.perks.normal.MountainTopEvent;
import com.cydevik.dap.event.perks.normal.MulliganEvent;
import com.cydevik.dap.event.perks.normal.OutlawEvent;
import com.cydevik.dap.event.perks.normal.RampageEvent;
import com.cydevik.dap.event.perks.normal.TripleTapEvent;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class DAPGunEventHandler {
	/**
	 * Holds the last main-hand stack seen for each player UUID, filled in by onChangeItem and
	 * emptied per player by resetMaps. The stored value is a copy, so later changes to the live
	 * stack in hand cannot also change the value it is compared against.
	 */
	private static final ConcurrentHashMap<UUID, ItemStack> lastItemMap = new ConcurrentHashMap<>();

	/**
	 * Runs before a gun hit is resolved and passes the Pre event to most perk handlers, so they
	 * can act on the hit while it is still pending.
	 */
	@SubscribeEvent
	public static void onEntityHurtByGunEvent(EntityHurtByGunEvent.Pre event) {
		LivingEntity attacker = event.getAttacker();
		
		// Ends early when the hit has no living attacker.
		if (attacker == null) return;
		
		if (!(attacker instanceof Player player)) return;

		Entity hurtEntity = event.getHurtEntity();
		if (!(hurtEntity instanceof LivingEntity target)) return;

		// Skips team allies, so no perk stacks or procs come from friendly fire.
		if (target.isAlliedTo(player)) return;
		if (target instanceof Player targetPlayer && targetPlayer.isCreative()) return;

		// The gun is read from the attacker's main hand when the hit lands, not from the event.
		ItemStack gun = attacker.getMainHandItem();
		if (gun.isEmpty()) return;
		// A non-empty stack that is not a TaCZ gun gives null here, and perk logic then stops.
		if (IGun.getIGunOrNull(gun) == null) return;

		// The handlers share one event object, so a handler further down sees whatever an earlier
		// one changed on it.
		AceOfSpadesEvent.onEntityHurtByGun(event, player, gun, target);
		BadJujuEvent.onEntityHurtByGun(event, player, gun, target);
		BroadsideEvent.onEntityHurtByGun(event, player, gun);
		ChaperoneEvent.onEntityHurtByGun(event, player, gun);
		CloudstirkeEvent.onEntityHurtByGun(event, player, gun, target);
		CrowdControlEvent.onEntityHurtByGun(event, player, gun);
		DeadManEvent.onEntityHurtByGun(event, player, gun);
		DesperadoEvent.onEntityHurtByGun(event, player, gun);
		DualSpeedReceiverEvent.onEntityHurtByGun(event, player, gun);
		ExplosivePayloadEvent.onEntityHurtByGun(player, gun, target);
		FireflyEvent.onEntityHurtByGun(event, player, gun);
		FirstCurseEvent.onEntityHurtByGun(event, player, gun);
		GravitonLanceEvent.onEntityHurtByGun(event, gun);
		HawkmoonLuckyEvent.onEntityHurtByGun(event, gun);
		HawkmoonParacausalEvent.onEntityHurtByGun(event, player, gun);
		JadeRabbitEvent.onEntityHurtByGun(event, player, gun, target);
		LastWordEvent.onEntityHurtByGun(event, gun, player);
		LordOfWolvesEvent.onEntityHurtByGun(event, player, gun, target);
		MonteCarloEvent.onEntityHurtByGun(event, player, gun, target);
		MulliganEvent.onEntityHurtByGun(player, gun);
		NecrochasmEvent.onEntityHurtByGun(event, player, gun); 
		NoLandBeyondEvent.onEntityHurtByGun(event, player, gun);
		OutlawEvent.onEntityHurtByGun(event, player, gun);
		RampageEvent.onEntityHurtByGun(event, player, gun, target);
		RedDeathEvent.onEntityHurtByGun(event, gun, player, target);
		SurosLegacyEvent.onEntityHurtByGunEvent(event, gun);
		ThornEvent.onEntityHurtByGun(player, gun, target);
		ThunderlordEvent.onEntityHurtByGun(player, gun, target);
		TommyMatchbookEvent.onEntityHurtByGun(event, player, gun, target);
		TouchOfMaliceEvent.onEntityHurtByGun(event, gun, target);
		TrespasserEvent.onEntityHurtByGun(event, player, gun, target);
		TripleTapEvent.onEntityHurtByGun(event, player, gun);
		WhisperEvent.onEntityHurtByGun(event, player, gun);
		ZenMeteorEvent.onEntityHurtByGun(event, player, gun, target);

		// This second group runs after all the handlers above, so it sees the event as they left
		// it.
		MountainTopEvent.onEntityHurtByGun(player, gun, target);
		WitherhoardEvent.onEntityHurtByGun(player, gun, target);
		VexMythoEvent.onEntityHurtByGun(event, player, gun);
		MasterOfArmsEvent.onEntityHurtByGunEvent(event, player, gun);
		IceBreakerEvent.onEntityHurtByGun(event, player, gun);
	}

	/**
	 * A kill is credited when the damage source's entity is a player holding a gun at the moment
	 * of death, whatever actually dealt the final blow.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// getEntity can be null for sources with no entity, such as falling or fire; the
		// instanceof test below rejects null as well.
		Entity source = event.getSource().getEntity();
		
		if (!(source instanceof Player player)) return;
		
		LivingEntity target = event.getEntity();
		
		// The same ally and creative filters as in the hurt handler, so kills and hits are counted
		// under matching rules.
		if (target.isAlliedTo(player)) return;
		if (target instanceof Player targetPlayer && targetPlayer.isCreative()) return;
		
		ItemStack gun = player.getMainHandItem();
		
		if (gun.isEmpty()) return;
		if (IGun.getIGunOrNull(gun) == null) return;
		
		// Most kill handlers take only the player and gun; a few also take the target or the death
		// event itself.
		AceOfSpadesEvent.onKill(player, gun);
		BadJujuEvent.onKill(player, gun);
		CloudstirkeEvent.onKill(player, gun, target);
		CrowdControlEvent.onKill(player, gun);
		DesperadoEvent.onKill(event, player, gun);
		FabianStrategyEvent.onKill(player, gun);
		FireflyEvent.onKill(target, player, gun);
		FirstCurseEvent.onKill(player, gun);
		FourthHorsemanEvent.onKill(player, gun);
		GravitonLanceEvent.onKill(player, gun, target);
		IceBreakerEvent.onKill(player, gun, target);
		LifeSupportEvent.onKill(player, gun);
		MonteCarloEvent.onKill(player, gun);
		NecrochasmEvent.onKill(event, player, gun, target);
		NoLandBeyondEvent.onKill(player, gun);
		OutlawEvent.onKill(player, gun);
		RampageEvent.onKill(player, gun);
		RedDeathEvent.onKill(player, gun);
		SurosLegacyEvent.onKill(player, gun);
		ThunderlordEvent.onKill(gun, target);
		TouchOfMaliceEvent.onKill(player, gun);
		TrespasserEvent.onKill(player, gun);
		ZenMeteorEvent.onKill(player, gun);
		ZhaloEvent.onKill(player, gun, target);
		
		// This group runs after the first one.
		FeedingFrenzyEvent.onKill(player, gun);
		VexMythoEvent.onKill(player, gun, target);
		MasterOfArmsEvent.onKill(player, gun);
	}

	/**
	 * Server-only tick after the player update: first the held-item change check and the
	 * inventory-driven perks, then the per-perk tick logic when the hand holds a gun.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Якщо сторона клієнтська - повертаємо
		if (event.getEntity().level().isClientSide()) return;

		Player player = event.getEntity();
		ItemStack gun = player.getMainHandItem();

		// This runs before any perk tick. State left by a gun that was just put away is cleared
		// first, so perk ticks never see it.
		onChangeItem(player);

		// Runs before the gun check below, so the inventory-driven perks still tick when the hand
		// is empty or holds something that is not a gun.
		checkForIceBreaker(gun, player); // Перевіряємо зброю в інвентарі
			
		// Якщо зброя в руці не зброя - повертаємо
		if (IGun.getIGunOrNull(gun) == null) return;
		
		// Reached only when the main-hand stack is a TaCZ gun; an empty stack also fails that
		// check.
		AceOfSpadesEvent.onPlayerTick(player, gun);
		BadJujuEvent.onPlayerTick(player, gun);
		ChaperoneEvent.onPlayerTick(player, gun);
		CrowdControlEvent.onPlayerTick(player, gun);
		DeadManEvent.onPlayerTick(player, gun);
		DesperadoEvent.onPlayerTick(player, gun);
		FabianStrategyEvent.onPlayerTick(player, gun);
		FireflyEvent.onPlayerTick(player, gun);
		FirstCurseEvent.onPlayerTick(player, gun);
		HawkmoonLuckyEvent.onPlayerTick(player, gun);
		HawkmoonParacausalEvent.onPlayerTick(player, gun);
		IceBreakerEvent.onPlayerTick(player, gun);
		LastWordEvent.onPlayerTick(player, gun);
		LordOfWolvesEvent.onPlayerTick(player, gun);
		MonteCarloEvent.onPlayerTick(player, gun);
		MulliganEvent.onPlayerTick(player, gun);
		NoLandBeyondEvent.onPlayerTick(player, gun);
		NecrochasmEvent.onPlayerTick(player, gun);
		OutlawEvent.onPlayerTick(player, gun);
		RampageEvent.onPlayerTick(player, gun);
		RedDeathEvent.onPlayerTick(player, gun);
		TommyMatchbookEvent.onPlayerTick(player, gun);
		TouchOfMaliceEvent.onPlayerTick(player, gun);
		TrespasserEvent.onPlayerTick(player, gun);
		ZenMeteorEvent.onPlayerTick(player, gun);
		ZhaloEvent.onPlayerTick(player, gun);

		FeedingFrenzyEvent.onPlayerTick(player, gun);
		FirstCurseEvent.onPlayerTick(player, gun);
		VexMythoEvent.onPlayerTick(player, gun);
		MasterOfArmsEvent.onPlayerTick(player, gun);
		InvectiveEvent.onPlayerTick(player, gun);
	}

	/**
	 * Reload hooks run on the server only, and only for players.
	 */
	@SubscribeEvent
	public static void onGunReload(GunReloadEvent event) {
		if (event.getLogicalSide() != LogicalSide.SERVER) return;
		LivingEntity entity = event.getEntity();

		if (!(entity instanceof Player player)) return;

		// Unlike the fire and melee handlers, the gun comes from the main hand rather than from
		// the event.
		ItemStack gun = player.getMainHandItem();

		if (gun.isEmpty()) return;
		
		if (IGun.getIGunOrNull(gun) == null) return;
			
		AceOfSpadesEvent.onGunReloadEvent(player, gun);
		BroadsideEvent.onGunReload(player, gun);
		ChaperoneEvent.onGunReload(player, gun);
		DeadManEvent.onGunReload(player, gun);
		DesperadoEvent.onGunReloadEvent(player, gun);
		FireflyEvent.onGunReload(player, gun);
		FirstCurseEvent.onGunReloadEvent(player, gun);
		HawkmoonLuckyEvent.onGunReload(player, gun);
		HawkmoonParacausalEvent.onGunReload(player, gun);
		NecrochasmEvent.onGunReload(player, gun);
		// IceBreakerEvent receives the raw reload event, not the player.
		IceBreakerEvent.onGunReload(event, gun);
		JadeRabbitEvent.onGunReload(player, gun);
		LastWordEvent.onGunReload(player, gun);
		OutlawEvent.onGunReload(player, gun);
		RedDeathEvent.onGunReload(player, gun);
		TouchOfMaliceEvent.onGunReload(player, gun);
		TrespasserEvent.onGunReload(player, gun);
		ZenMeteorEvent.onGunReload(player, gun);

		FeedingFrenzyEvent.onGunReload(player, gun);
		// VexMythoEvent also receives the reload event together with the player.
		VexMythoEvent.onGunReload(event, player, gun);
	}

	/**
	 * Server-only fire hook for players.
	 */
	@SubscribeEvent
	public static void onGunFire(GunFireEvent event) {
		if (event.getLogicalSide() != LogicalSide.SERVER) return;
		LivingEntity entity = event.getShooter();

		if (!(entity instanceof Player player)) return;

		// The fired gun is taken from the event, so it is the stack that actually shot, even if
		// the hand has changed since.
		ItemStack gun = event.getGunItemStack();
			
		if (gun.isEmpty()) return;
		if (IGun.getIGunOrNull(gun) == null) return;
		
		AceOfSpadesEvent.onGunFire(player, gun);
		BroadsideEvent.onGunFire(player, gun);
		DualSpeedReceiverEvent.onGunFire(player, gun);
		HawkmoonLuckyEvent.onGunFire(player, gun);
		HawkmoonParacausalEvent.onGunFire(player, gun);
		MulliganEvent.onGunFire(player, gun);
		TommyMatchbookEvent.onGunFire(player, gun);
		TouchOfMaliceEvent.onGunFire(player, gun);
		TrespasserEvent.onGunFire(player, gun);
		
		VexMythoEvent.onGunFire(player, gun);
		InvectiveEvent.onGunFire(player, gun);
	}

	/**
	 * Server-only melee hook; only two perk handlers react to gun melee.
	 */
	@SubscribeEvent
	public static void onGunMelee(GunMeleeEvent event) {
		if (event.getLogicalSide() != LogicalSide.SERVER) return;
		LivingEntity entity = event.getShooter();

		if (!(entity instanceof Player player)) return;
	
		// As with firing, the stack comes from the event rather than the main hand.
		ItemStack gun = event.getGunItemStack();

		if (gun.isEmpty()) return;
		if (IGun.getIGunOrNull(gun) == null) return;
		
		// --- Exotic Perks ---
		MonteCarloEvent.onGunMelee(player, gun);
		RedDeathEvent.onGunMelee(player, gun);
	}

	/**
	 * No logical-side check is made here, so whichever side posts the draw event runs these
	 * handlers.
	 */
	@SubscribeEvent
	public static void onGunDraw(GunDrawEvent event) {
		if (event.getEntity() instanceof Player player) {
			// The stack being drawn, which is the one the perk handlers set up.
			ItemStack gun = event.getCurrentGunItem();
			if (gun.isEmpty()) return;
			if (IGun.getIGunOrNull(gun) == null) return;	
			
			// Modifiers from the previous gun are removed before the drawn gun's perks apply their
			// own. Without this step, attribute bonuses could carry over between guns.
			ClearAttributes(player);
			
			AceOfSpadesEvent.onDrawGun(player, gun);
			BadJujuEvent.onDrawGun(player, gun);
			ChaperoneEvent.onDrawGun(player, gun);
			CrowdControlEvent.onDrawGun(player, gun);
			DeadManEvent.onDrawGun(player, gun);
			DesperadoEvent.onDrawGun(player, gun);
			FireflyEvent.onDrawGun(player, gun);
			HawkmoonLuckyEvent.onDrawGun(player, gun);
			HawkmoonParacausalEvent.onDrawGun(player, gun);
			JadeRabbitEvent.onDrawGun(player, gun);
			LastWordEvent.onDrawGun(player, gun);			
			MonteCarloEvent.onDrawGun(player, gun);
			NecrochasmEvent.onDrawGun(player, gun);
			OutlawEvent.onDrawGun(player, gun);
			RampageEvent.onDrawGun(player, gun);
			RedDeathEvent.onDrawGun(gun);
			ThunderlordEvent.onDrawGun(player, gun);
			TommyMatchbookEvent.onDrawGun(player, gun);
			TouchOfMaliceEvent.onDrawGun(player, gun);
			TrespasserEvent.onDrawGun(player, gun);
			TripleTapEvent.onDrawGun(player, gun);
			WhisperEvent.onDrawGun(player, gun);
			ZenMeteorEvent.onDrawGun(player, gun);
			
			// These run after the main group; some use the name onGunDraw rather than onDrawGun.
			FirstCurseEvent.onGunDraw(player, gun);
			ZhaloEvent.onDrawGun(player, gun);
			FeedingFrenzyEvent.onDrawGun(player, gun);
			VexMythoEvent.onGunDraw(player, gun);
		}
	}

	/**
	 * Block impacts are credited to the projectile's owner when that owner is a player.
	 */
	@SubscribeEvent
	public static void onAmmoHitBlock(AmmoHitBlockEvent event) {
		Entity owner = event.getAmmo().getOwner();
		if (owner instanceof Player player) {
			// The stack comes from the owner's current main hand; only emptiness is checked, not
			// whether it is a gun, so each handler must check the stack itself.
			ItemStack gun = player.getMainHandItem();
			if (gun.isEmpty()) return;
				
			ZenMeteorEvent.onAmmoHitBlock(event, player, gun);
			ExplosivePayloadEvent.onAmmoHitBlock(event, player, gun);
			WitherhoardEvent.onAmmoHitBlock(event, player, gun);
			MountainTopEvent.onAmmoHitBlock(event, player, gun);
		}
	}

	/**
	 * Drives the three perks that work from anywhere in the inventory rather than only from the
	 * main hand. Each lookup returns null when no matching stack is found.
	 */
	private static void checkForIceBreaker(ItemStack gun, Player player)
	{
		ItemStack _iceBreaker = TaCZHelper.hasGunInInv(player, "destiny:ice_breaker");
		ItemStack _invective = TaCZHelper.hasGunInInv(player, "destiny:invective");
		// This lookup matches a gun by attachment id rather than by gun id.
		ItemStack _recluse = TaCZHelper.hasGunWithAttachmentInInv(player, "destiny:master_of_arms");

		// With an empty hand, attributes are cleared on every tick, and the inventory copies still
		// tick.
		if (gun.isEmpty()) {
			ClearAttributes(player);
			if (_iceBreaker != null) IceBreakerEvent.onPlayerTick(player, _iceBreaker);
			if (_invective != null) InvectiveEvent.onPlayerTick(player, _invective);
			if (_recluse != null) MasterOfArmsEvent.onPlayerTick(player, _recluse);
		}
		else {
			// When the held gun is itself the one with this perk, the main tick loop already ticks
			// it, so the inventory copy is skipped to avoid two ticks in the same server tick.
			if (!TaCZHelper.getGunId(gun).equals("destiny:ice_breaker")) {
				if (_iceBreaker != null) IceBreakerEvent.onPlayerTick(player, _iceBreaker);
			}
			if (!TaCZHelper.getGunId(gun).equals("destiny:invective")) {
				if (_invective != null) InvectiveEvent.onPlayerTick(player, _invective);
			}
			// The attachment lookup is repeated, and the stack found earlier is ticked whatever
			// the hand holds.
			if (TaCZHelper.hasGunWithAttachmentInInv(player, "destiny:master_of_arms") != null) {
				if (_recluse != null) MasterOfArmsEvent.onPlayerTick(player, _recluse);
			}
		}
	}

	/**
	 * Each gun attribute is compared with a fixed reference value and removed only when it
	 * differs. For example, an RPM value of 300 leaves the RPM modifiers untouched. The check
	 * keeps this cheap enough to call every tick with an empty hand.
	 */
	public static void ClearAttributes(Player player) {
		if (player.getAttributes().getValue(GunsmithLib.Attributes.RPM) != 300)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RPM);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED) != 1)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.BULLET_SPEED) != 0)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.BULLET_SPEED);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.V_RECOIL) != 1)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.V_RECOIL);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.ARMOR_PIERCING_RATIO) != 0)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.ARMOR_PIERCING_RATIO);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.BULLET_DAMAGE) != 0)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.BULLET_DAMAGE);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.H_RECOIL) != 1)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.H_RECOIL);
		if (player.getAttributes().getValue(GunsmithLib.Attributes.HEADSHOT_MULTIPLIER) != 1)
			AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.HEADSHOT_MULTIPLIER);

		// A NONE perk message with value 0 is sent only when HudState.activePerk is not already
		// NONE, so repeated calls do not keep sending it.
		if (HudState.activePerk != PerkType.NONE)
			TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
	}

	/**
	 * Logout drops every per-player entry, including the inventory-driven perks, then removes
	 * leftover attribute modifiers.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		Player player = event.getEntity();
		resetMaps(player, false);
		ClearAttributes(player);
	}

	/**
	 * Clears per-player perk state on the server. The flag is true when called from onChangeItem
	 * and false on logout.
	 */
	private static void resetMaps(Player player, boolean onChangeItem) {
		// The UUID is the key into every perk map cleared below.
		UUID uuid = player.getUUID();

		// Якщо сторона клієнтська - повертаємо
		if (player.level().isClientSide()) return;
		
		// On an item change the Ice Breaker, Invective and Master of Arms state is kept, because
		// those perks tick from the inventory rather than the hand; only logout clears them.
		if (!onChangeItem) {
			IceBreakerEvent.onPlayerLogout(uuid);
			InvectiveEvent.onPlayerLogout(uuid);
			MasterOfArmsEvent.onPlayerLogout(uuid);
		}

		// --- Service Maps ---
		lastItemMap.remove(uuid);

		// Everything from here on is cleared on both logout and a gun-to-non-gun swap.
		AceOfSpadesEvent.onPlayerLogout(uuid);
		BadJujuEvent.onPlayerLogout(uuid);
		ChaperoneEvent.onPlayerLogout(uuid);
		CloudstirkeEvent.onPlayerLogout(uuid);
		// DeadManEvent is cleared with the Player object rather than its UUID.
		DeadManEvent.clearMaps(player);
		FabianStrategyEvent.onPlayerLogout(uuid);
		FirstCurseEvent.onPlayerLogout(uuid);
		HawkmoonLuckyEvent.onPlayerLogout(uuid);
		HawkmoonParacausalEvent.onPlayerLogout(uuid);
		JadeRabbitEvent.onPlayerLogout(uuid);
		LastWordEvent.onPlayerLogout(uuid);
		MonteCarloEvent.onPlayerLogout(uuid);
		NecrochasmEvent.onPlayerLogout(uuid);
		NoLandBeyondEvent.onPlayerLogout(uuid);
		RedDeathEvent.onPlayerLogout(uuid);
		ThunderlordEvent.onPlayerLogout(uuid);
		TommyMatchbookEvent.onPlayerLogout(uuid);
		TouchOfMaliceEvent.onPlayerLogout(uuid);
		TrespasserEvent.onPlayerLogout(uuid);
		WhisperEvent.onPlayerLogout(uuid);
		ZenMeteorEvent.onPlayerLogout(uuid);
		ZhaloEvent.onPlayerLogout(uuid);
		BroadsideEvent.onPlayerLogout(uuid);
		CrowdControlEvent.onPlayerLogout(uuid);
		DesperadoEvent.onPlayerLogout(uuid);
		FireflyEvent.onPlayerLogout(uuid);
		MulliganEvent.onPlayerLogout(uuid);
		OutlawEvent.onPlayerLogout(uuid);
		RampageEvent.onPlayerLogout(uuid);
		TripleTapEvent.onPlayerLogout(uuid);

		VexMythoEvent.onPlayerLogout(uuid);
		FeedingFrenzyEvent.onPlayerLogout(uuid);
	}

	/**
	 * Compares the current main-hand stack with the stored copy and resets perk state only on a
	 * change from a gun to something that is not a gun.
	 */
	private static void onChangeItem(Player player) {
		UUID uuid = player.getUUID();
		ItemStack currentItem = player.getMainHandItem();
		// With no stored entry, as on the first tick after login, EMPTY is used, so holding a gun
		// then counts as a change from empty to gun and causes no reset.
		ItemStack lastItem = lastItemMap.getOrDefault(uuid, ItemStack.EMPTY);
	
		// Об'єкти різні? (включаючи NBT, TaCZ тощо)
		if (!ItemStack.matches(currentItem, lastItem)) {
			// matches compares item, count and attached data, so a change to the same gun's data
			// counts as a change. Both stacks are then checked for being guns.
			boolean wasGun = IGun.getIGunOrNull(lastItem) != null;
			boolean isGun = IGun.getIGunOrNull(currentItem) != null;
	
			// Only gun to non-gun triggers a reset. Gun A to gun B, empty to gun, or non-gun to
			// non-gun only update the stored copy; for example, swapping one gun for another keeps
			// the perk maps, and the draw handler deals with attributes. The map is written only
			// when the stacks differ.
			if (wasGun && !isGun) {
				resetMaps(player, true);
			}
	
			// Оновлюємо тільки при зміні!
			lastItemMap.put(uuid, currentItem.copy());
		}
	}
}
