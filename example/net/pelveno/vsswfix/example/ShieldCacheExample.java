package net.pelveno.vsswfix.example;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.pelveno.vsswfix.util.SpatialShieldCache;
import net.shao.valkyrien_space_war.block.base.ModConnectorBE;
import net.shao.valkyrien_space_war.block.base.ModConnectorBE.ConnectorType;
import net.shao.valkyrien_space_war.function.manager.ModResourceManager;

/**
 * Plays the game's part: loads a few connectors, asks the cache for the shields near the origin,
 * then unloads the level.
 */
public class ShieldCacheExample {
    public static void main(String[] args) {
        Level level = new Level();

        // As the shield mod registers connectors when they load
        ModResourceManager.allConnectorBe.add(new ModConnectorBE(level, new BlockPos(5, 64, 5), ConnectorType.ENERGY_SHIELD));
        ModResourceManager.allConnectorBe.add(new ModConnectorBE(level, new BlockPos(-3, 60, -7), ConnectorType.ENERGY_SHIELD));
        ModResourceManager.allConnectorBe.add(new ModConnectorBE(level, new BlockPos(1000, 64, 1000), ConnectorType.ENERGY_SHIELD));
        ModResourceManager.allConnectorBe.add(new ModConnectorBE(level, new BlockPos(2, 64, 2), ConnectorType.OTHER));

        // The query box, x and z -4 to 4 widened by 8, spans -12 to 12, so the shields at (5, 64,
        // 5) and (-3, 60, -7) lie inside it. The OTHER connector is never returned.
        for (ModConnectorBE shield : SpatialShieldCache.getInstance(level)
                .queryNearby(new Vec3(-4, 60, -4), new Vec3(4, 68, 4), 8)) {
            BlockPos pos = shield.getBlockPos();
            System.out.println("Shield near the origin at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        }

        // As the game does when it unloads its levels
        SpatialShieldCache.clearAll();
    }
}
