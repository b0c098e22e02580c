// Part of the stand-in host (stubs/): one world with one player, on the integrated server of a
// single-player game, and the game actions the example reads. Each action posts the events the
// game and TaCZ would post, in their order.
package standin;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.ObjectAnimationSoundChannel;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunDrawEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Game {
    public final Loader loader = Loader.load();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, "Player");
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private Map<String, String> shown = new LinkedHashMap<>();
    private int reloadTicksLeft;

    public Game() {
        level.getEntities().add(player);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, player);
        shown = snapshot();
    }

    /** Runs one action line, e.g. "hit zombie 10 head". */
    public void act(String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "give" -> give(a[1], java.util.Arrays.copyOfRange(a, 2, a.length));
            case "ammo" -> ammo(a.length > 1 ? Integer.parseInt(a[1]) : 64, a.length > 2 ? a[2] : null);
            case "select" -> select(Integer.parseInt(a[1]));
            case "empty" -> empty();
            case "spawn" -> spawn(a[1], a.length > 2 ? Float.parseFloat(a[2]) : 20,
                    a.length > 5 ? new Vec3(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])) : null);
            case "hit" -> hit(a[1], Float.parseFloat(a[2]), a.length > 3 && a[3].equals("head"));
            case "fire" -> fire(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "reload" -> reload();
            case "melee" -> melee(a.length > 2 ? a[1] : null, a.length > 2 ? Float.parseFloat(a[2]) : 0);
            case "aim" -> player.setAiming(a[1].equals("on"));
            case "mode" -> IGun.getIGunOrNull(hand()).setFireMode(hand(), FireMode.valueOf(a[1].toUpperCase()));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "wait" -> waitSeconds(Double.parseDouble(a[1]));
            case "block" -> block(new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "logout" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            case "creative" -> player.setCreative(a[1].equals("on"));
            case "join" -> join(a[1], a.length > 4 ? new Vec3(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : null);
            case "team" -> entity(a[1]).setTeam(teams.computeIfAbsent(a[2], PlayerTeam::new));
            case "clear" -> ((LivingEntity) entity(a[1])).removeAllEffects();
            case "hurt" -> ((LivingEntity) entity(a[1])).hurt(level.damageSources().magic(), Float.parseFloat(a[2]));
            case "help" -> Recorder.record("actions: give <gunId> [attachmentId...] | ammo [count] [ammoId] | select <slot> | empty"
                    + " | spawn <name> [health] [x y z] | hit <name> <damage> [head] | fire [n] | reload | melee [name damage] | aim on|off | mode auto|semi|burst"
                    + " | tick [n] | wait <seconds> | block <x> <y> <z> | logout | creative on|off | join <name> [x y z] | team <name> <team> | clear <name> | hurt <name> <amount>");
            default -> throw new IllegalArgumentException("unknown action " + a[0] + " (help lists them)");
        }
    }

    public ItemStack hand() { return player.getMainHandItem(); }

    public Entity entity(String name) {
        for (Entity e : level.getEntities()) if (e.getScoreboardName().equals(name)) return e;
        throw new IllegalArgumentException("no entity named " + name);
    }

    /** A gun of the gun pack with the attachments, full and in semi-auto, into the hand if it is empty. */
    public ItemStack give(String gunId, String... attachments) {
        ResourceLocation id = ResourceLocation.parse(gunId);
        GunData data = TimelessAPI.getCommonGunIndex(id).orElseThrow(() -> new IllegalArgumentException("no gun " + gunId + " in the gun pack")).getGunData();
        AbstractGunItem item = ModItems.MODERN_KINETIC_GUN.get();
        ItemStack gun = new ItemStack(item);
        item.setGunId(gun, id);
        item.setCurrentAmmoCount(gun, data.getAmmoAmount());
        item.setFireMode(gun, FireMode.SEMI);
        for (int i = 0; i < attachments.length; i++) item.setAttachmentId(gun, AttachmentType.values()[i], ResourceLocation.parse(attachments[i]));
        if (hand().isEmpty()) {
            player.getInventory().setItem(player.getInventory().selected, gun);
            NeoForge.EVENT_BUS.post(new GunDrawEvent(player, gun, LogicalSide.SERVER));
        } else {
            player.getInventory().add(gun);
        }
        return gun;
    }

    /** Rounds of the held gun's ammo (or the named ammo) into the inventory. */
    public void ammo(int count, String ammoId) {
        ResourceLocation id = ammoId != null ? ResourceLocation.parse(ammoId) : gunData().getAmmoId();
        player.getInventory().add(AmmoItemBuilder.create().setId(id).setCount(count).build());
    }

    /** The hotbar slot into the main hand; a gun taken out is drawn. */
    public void select(int slot) {
        player.getInventory().selected = slot;
        reloadTicksLeft = 0;
        player.getSynReloadState().setStateType(ReloadState.StateType.NOT_RELOADING);
        if (IGun.getIGunOrNull(hand()) != null) NeoForge.EVENT_BUS.post(new GunDrawEvent(player, hand(), LogicalSide.SERVER));
    }

    /** An empty slot into the main hand. */
    public void empty() {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).isEmpty()) {
                select(i);
                return;
            }
        }
    }

    public Mob spawn(String name, float health, Vec3 pos) {
        Mob mob = EntityType.ZOMBIE.create(level);
        mob.setCustomName(name);
        mob.setMaxHealth(health);
        long others = level.getEntities().stream().filter(e -> e instanceof Mob).count();
        mob.moveTo(pos != null ? pos : new Vec3(5 + others, 0, 0));
        level.addFreshEntity(mob);
        return mob;
    }

    /** A bullet of the held gun hits the target: TaCZ's Pre event, then the (changed) damage. */
    public void hit(String name, float damage, boolean headshot) {
        Entity target = entity(name);
        EntityHurtByGunEvent.Pre event = NeoForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(target, player, hand(), damage, headshot, LogicalSide.SERVER));
        if (event.isCanceled() || !(target instanceof LivingEntity living)) return;
        // Only the Pre event is posted here. TaCZ also posts EntityHurtByGunEvent.Post after the
        // damage is dealt.
        living.hurt(level.damageSources().bullet(player, player), event.getBaseAmount());
    }

    /** Shots that hit nothing; each is TaCZ's fire event, then a round leaves the magazine. */
    public void fire(int shots) {
        // No bullet entity is spawned, and shots follow each other with no wait between them. In
        // TaCZ, firing spawns bullets and spaces shots by the gun's rate of fire.
        for (int i = 0; i < shots; i++) {
            ItemStack gun = hand();
            IGun iGun = IGun.getIGunOrNull(gun);
            if (iGun == null || reloadTicksLeft > 0) return;
            if (iGun.getCurrentAmmoCount(gun) <= 0) {
                Recorder.record("click: the magazine is empty");
                return;
            }
            SoundPlayManager.playShootSound(Minecraft.getInstance().player, TimelessAPI.getGunDisplay(gun).orElseThrow(), gunData());
            if (NeoForge.EVENT_BUS.post(new GunFireEvent(player, gun, LogicalSide.SERVER)).isCanceled()) return;
            iGun.setCurrentAmmoCount(gun, iGun.getCurrentAmmoCount(gun) - 1);
        }
    }

    /** Starts a reload when the magazine is not full and there is ammo (or creative mode). */
    public void reload() {
        ItemStack gun = hand();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || reloadTicksLeft > 0) return;
        GunData data = gunData();
        if (iGun.getCurrentAmmoCount(gun) >= data.getAmmoAmount()) {
            Recorder.record("the magazine is full");
            return;
        }
        if (!player.isCreative() && inventoryAmmo(data.getAmmoId()) == 0) {
            Recorder.record("no ammo to reload");
            return;
        }
        if (NeoForge.EVENT_BUS.post(new GunReloadEvent(player, gun, LogicalSide.SERVER)).isCanceled()) {
            Recorder.record("reload cancelled");
            return;
        }
        boolean empty = iGun.getCurrentAmmoCount(gun) == 0;
        GunDisplayInstance display = TimelessAPI.getGunDisplay(gun).orElseThrow();
        SoundPlayManager.playReloadSound(Minecraft.getInstance().player, display, !empty);
        new ObjectAnimationSoundChannel(new java.util.TreeMap<>(Map.of(0.2, display.getSounds("mag_out"), 1.0, display.getSounds("mag_in"))))
                .playSound(0, data.getReloadData().getCooldown().getEmptyTime(), Minecraft.getInstance().player, 16, 1.0f, 1.0f);
        player.getSynReloadState().setStateType(empty ? ReloadState.StateType.EMPTY_RELOAD_FEEDING : ReloadState.StateType.TACTICAL_RELOAD_FEEDING);
        double speed = Math.max(0.1, player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED));
        reloadTicksLeft = Math.max(1, (int) Math.ceil(data.getReloadData().getCooldown().getEmptyTime() * 20 / speed));
    }

    private void finishReload() {
        ItemStack gun = hand();
        IGun iGun = IGun.getIGunOrNull(gun);
        player.getSynReloadState().setStateType(ReloadState.StateType.NOT_RELOADING);
        if (iGun == null) return;
        int needed = gunData().getAmmoAmount() - iGun.getCurrentAmmoCount(gun);
        int loaded = player.isCreative() ? needed : ((AbstractGunItem) gun.getItem()).findAndExtractInventoryAmmo(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.ENTITY.getCapability(player), gun, needed);
        iGun.setCurrentAmmoCount(gun, iGun.getCurrentAmmoCount(gun) + loaded);
        Recorder.record("reloaded " + loaded);
    }

    /** TaCZ's melee event, then the blow to the target, if one is named. */
    public void melee(String target, float damage) {
        if (IGun.getIGunOrNull(hand()) == null || NeoForge.EVENT_BUS.post(new GunMeleeEvent(player, hand(), LogicalSide.SERVER)).isCanceled()) return;
        if (target != null) ((LivingEntity) entity(target)).hurt(level.damageSources().playerAttack(player), damage);
    }

    /** Another player joins the world. */
    public ServerPlayer join(String name, Vec3 pos) {
        ServerPlayer other = new ServerPlayer(level, name);
        other.moveTo(pos != null ? pos : new Vec3(1, 0, 0));
        level.addFreshEntity(other);
        return other;
    }

    /** Game ticks: the level (its entities, the player with its tick event) and the reload in progress. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
            if (reloadTicksLeft > 0 && --reloadTicksLeft == 0) finishReload();
        }
    }

    public void waitSeconds(double seconds) {
        try {
            // Only real time passes here: no game ticks run while the thread sleeps, unlike a
            // running game, where the world keeps ticking.
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A bullet of the player's hits a block at the spot. */
    public void block(Vec3 pos) {
        EntityKineticBullet bullet = EntityKineticBullet.TYPE.create(level);
        bullet.setOwner(player);
        bullet.moveTo(pos);
        // The bullet is never added to the level and never flies. A TaCZ bullet hits a block while
        // it travels through the world.
        NeoForge.EVENT_BUS.post(new AmmoHitBlockEvent(new HitResult(pos), bullet));
    }

    private int inventoryAmmo(ResourceLocation ammoId) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (tag.getString("AmmoId").equals(ammoId.toString())) count += stack.getCount();
        }
        return count;
    }

    private GunData gunData() {
        IGun iGun = IGun.getIGunOrNull(hand());
        if (iGun == null) throw new IllegalArgumentException("no gun in hand");
        return TimelessAPI.getCommonGunIndex(iGun.getGunId(hand())).orElseThrow().getGunData();
    }

    /** What happened since the last call (sounds, particles, spawns...), then what changed. */
    public List<String> changes() {
        Minecraft.getInstance().renderGui();
        List<String> out = new ArrayList<>();
        List<String> hud = new ArrayList<>();
        Map<String, Integer> events = new LinkedHashMap<>();
        for (String line : Recorder.drain()) {
            if (line.startsWith("hud: ")) hud.add(line);
            else events.merge(line, 1, Integer::sum);
        }
        events.forEach((line, n) -> out.add(n == 1 ? line : line + " (" + n + " times)"));
        Map<String, String> now = snapshot();
        now.put("hud", hud.isEmpty() ? "(nothing)" : String.join(" | ", hud).replace("hud: ", ""));
        now.forEach((k, v) -> {
            if (!v.equals(shown.get(k))) out.add(k + ": " + v);
        });
        shown.keySet().stream().filter(k -> !now.containsKey(k)).forEach(k -> out.add(k + ": gone"));
        shown = now;
        return out;
    }

    private Map<String, String> snapshot() {
        Map<String, String> s = new LinkedHashMap<>();
        for (Entity e : level.getEntities()) {
            if (!(e instanceof LivingEntity living)) continue;
            StringBuilder b = new StringBuilder(String.format("health %.2f/%.1f", living.getHealth(), living.getMaxHealth()));
            if (!living.getActiveEffectsMap().isEmpty()) b.append(" effects ").append(living.getActiveEffectsMap().values());
            if (living.getRemainingFireTicks() > 0) b.append(" burning");
            if (living.getTicksFrozen() > 0) b.append(" frozen ").append(living.getTicksFrozen());
            if (living.getTeam() != null) b.append(" team ").append(living.getTeam().getName());
            s.put(e.getScoreboardName(), b.toString());
        }
        s.put("hand", "slot " + player.getInventory().selected + " " + describe(hand()));
        for (AttributeInstance a : player.getAttributes().getInstances()) {
            if (a.getValue() != a.getBaseValue()) s.put("attribute " + a.getAttribute(), String.valueOf(a.getValue()));
        }
        if (player.getSynReloadState().getStateType() != ReloadState.StateType.NOT_RELOADING) s.put("reload", player.getSynReloadState().getStateType().name());
        if (player.getSynIsAiming()) s.put("aiming", "yes");
        List<String> inventory = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (i != player.getInventory().selected && !stack.isEmpty()) inventory.add(i + "=" + describe(stack));
        }
        s.put("inventory", inventory.isEmpty() ? "(empty)" : String.join(", ", inventory));
        return s;
    }

    private static String describe(ItemStack stack) {
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) return stack.toString();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int magazine = TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).map(i -> i.getGunData().getAmmoAmount()).orElse(0);
        StringBuilder b = new StringBuilder(iGun.getGunId(stack) + " ammo " + iGun.getCurrentAmmoCount(stack) + "/" + magazine + " " + iGun.getFireMode(stack));
        for (String key : List.of("GunId", "AmmoCount", "FireMode", "Attachments")) tag.remove(key);
        if (!tag.isEmpty()) b.append(" ").append(tag);
        return b.toString();
    }
}
