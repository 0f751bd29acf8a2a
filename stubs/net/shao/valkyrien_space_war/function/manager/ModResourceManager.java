// Plain stand-in for the shield mod's registry of loaded connectors.
package net.shao.valkyrien_space_war.function.manager;

import java.util.concurrent.CopyOnWriteArrayList;

import net.shao.valkyrien_space_war.block.base.ModConnectorBE;

public class ModResourceManager {
    public static final CopyOnWriteArrayList<ModConnectorBE> allConnectorBe = new CopyOnWriteArrayList<>();
}
