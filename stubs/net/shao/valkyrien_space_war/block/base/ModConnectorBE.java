// Plain stand-in for the shield mod's connector block entity.
package net.shao.valkyrien_space_war.block.base;

import net.minecraft.core.BlockPos;

public class ModConnectorBE {
    // OTHER stands for every connector that is not a shield
    public enum ConnectorType { ENERGY_SHIELD, OTHER }

    private final BlockPos pos;
    private final ConnectorType type;
    private boolean removed;

    public ModConnectorBE(BlockPos pos, ConnectorType type) {
        this.pos = pos;
        this.type = type;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public ConnectorType getBeType() {
        return type;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }
}
