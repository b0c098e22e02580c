// Stand-in (stubs/) for GunsmithLib: the gun attributes it gives every player, with the base
// values the game starts from.
package mod.chloeprime.gunsmithlib;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class GunsmithLib {
    public static class Attributes {
        public static final Holder<Attribute> RPM = of("rpm", 300);
        public static final Holder<Attribute> RELOAD_SPEED = of("reload_speed", 1);
        public static final Holder<Attribute> BULLET_SPEED = of("bullet_speed", 0);
        public static final Holder<Attribute> V_RECOIL = of("v_recoil", 1);
        public static final Holder<Attribute> H_RECOIL = of("h_recoil", 1);
        public static final Holder<Attribute> ARMOR_PIERCING_RATIO = of("armor_piercing_ratio", 0);
        public static final Holder<Attribute> BULLET_DAMAGE = of("bullet_damage", 0);
        public static final Holder<Attribute> HEADSHOT_MULTIPLIER = of("headshot_multiplier", 1);

        private static Holder<Attribute> of(String name, double base) {
            return Holder.direct(new Attribute("gunsmithlib." + name, base));
        }

        public static void addTo(AttributeMap map) {
            for (Holder<Attribute> a : java.util.List.of(RPM, RELOAD_SPEED, BULLET_SPEED, V_RECOIL, H_RECOIL, ARMOR_PIERCING_RATIO, BULLET_DAMAGE, HEADSHOT_MULTIPLIER)) {
                map.add(a);
            }
        }
    }
}
