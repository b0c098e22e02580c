// Stand-in (stubs/) for TaCZ's ordinary gun item.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

public class ModernKineticGunItem extends AbstractGunItem {
}
