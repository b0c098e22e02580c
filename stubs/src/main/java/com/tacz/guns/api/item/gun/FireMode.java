// Stand-in (stubs/) for TaCZ's fire modes.
package com.tacz.guns.api.item.gun;

public enum FireMode {
    AUTO, SEMI, BURST, UNKNOWN
}
