// Plain stand-in for the shield mod's connector block entity.
package net.shao.valkyrien_space_war.block.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ModConnectorBE {
    // OTHER stands for every connector that is not a shield
    public enum ConnectorType { ENERGY_SHIELD, OTHER }

    private final Level level;
    private final BlockPos pos;
    private final ConnectorType type;
    private boolean removed;

    public ModConnectorBE(Level level, BlockPos pos, ConnectorType type) {
        this.level = level;
        this.pos = pos;
        this.type = type;
    }

    public Level getLevel() {
        return level;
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
