// Stand-in (stubs/) for Minecraft's Player: inventory, creative mode, GunsmithLib's attributes
// (with their base values) and the item-handler capability.
package net.minecraft.world.entity.player;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private Inventory inventory = new Inventory();
    private boolean creative;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        setCustomName(name);
        GunsmithLib.Attributes.addTo(getAttributes());
    }

    public Inventory getInventory() { return inventory; }

    protected void shareInventory(Player other) { this.inventory = other.inventory; }

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public boolean isCreative() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    /**
     * Always false here; the game reports the real pose.
     */
    public boolean isCrouching() { return false; }

    /** Throws the stack into the world as an item entity. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Only recorded here; no item entity is spawned, unlike the game.
        standin.Recorder.record("dropped " + stack);
    }

    /** The living entity's tick, then NeoForge's post-tick event for players. */
    @Override
    public void tick() {
        super.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    public void sendSystemMessage(Component message) {
        standin.Recorder.record("chat: " + message.getString());
    }
}
