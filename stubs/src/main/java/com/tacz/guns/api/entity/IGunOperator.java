// Stand-in (stubs/) for TaCZ's shooter interface, which TaCZ adds to every living entity.
package com.tacz.guns.api.entity;

public interface IGunOperator {
    boolean getSynIsAiming();

    ReloadState getSynReloadState();

    /** Toggles aiming. */
    void zoom();
}
