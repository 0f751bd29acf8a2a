/*
 * Checks SpatialShieldCache against the static connector list the shield mod fills: which shields
 * a query returns, how cells split at zero, when the grid rebuilds, and when rebuilds are logged.
 */
package net.pelveno.vsswfix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.pelveno.vsswfix.VsswFixConfig;
import net.shao.valkyrien_space_war.block.base.ModConnectorBE;
import net.shao.valkyrien_space_war.block.base.ModConnectorBE.ConnectorType;
import net.shao.valkyrien_space_war.function.manager.ModResourceManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpatialShieldCacheTest {
    private final Level level = new Level();

    @BeforeEach
    void reset() {
        // Both are static and outlive a test, so without clearing them a grid built in one test
        // would answer the next.
        ModResourceManager.allConnectorBe.clear();
        SpatialShieldCache.clearAll();
    }

    private ModConnectorBE shield(int x, int y, int z) {
        return new ModConnectorBE(level, new BlockPos(x, y, z), ConnectorType.ENERGY_SHIELD);
    }

    private List<ModConnectorBE> query(double x, double margin) {
        return SpatialShieldCache.getInstance(level).queryNearby(new Vec3(x, 0, 0), new Vec3(x, 10, 10), margin);
    }

    @Test
    void returnsOnlyShieldsInCellsOverlappingTheExpandedBox() {
        ModConnectorBE near = shield(5, 5, 5);
        ModConnectorBE withinMargin = shield(40, 5, 5);
        ModConnectorBE removed = shield(7, 7, 7);
        removed.setRemoved();
        ModConnectorBE throwing = new ModConnectorBE(level, new BlockPos(8, 8, 8), ConnectorType.ENERGY_SHIELD) {
            @Override
            public ConnectorType getBeType() {
                throw new IllegalStateException("not loaded");
            }
        };
        ModResourceManager.allConnectorBe.addAll(Arrays.asList(near, withinMargin, shield(200, 5, 5),
                new ModConnectorBE(level, new BlockPos(6, 6, 6), ConnectorType.OTHER), removed, null, throwing,
                new ModConnectorBE(new Level(), new BlockPos(5, 5, 5), ConnectorType.ENERGY_SHIELD)));

        // Margin 30 stretches x 5 to -25..35, yet the shield at x 40 is expected because whole
        // overlapping cells count; x 200, the OTHER type, the removed, null and throwing entries
        // and the one in another Level are expected to be dropped.
        assertEquals(List.of(near, withinMargin), query(5, 30));
    }

    @Test
    void negativeCoordinatesFallInTheCellBelowZero() {
        ModConnectorBE below = shield(-1, 0, 0);
        ModConnectorBE above = shield(0, 0, 0);
        ModResourceManager.allConnectorBe.addAll(List.of(below, above));

        // Each box spans 0.5 blocks on one side of zero, so returning only the matching shield
        // needs cell indices that round down, not toward zero.
        assertEquals(List.of(below), query(-0.5, 0.25));
        assertEquals(List.of(above), query(0.5, 0.25));
    }

    @Test
    void gridFollowsCountChangesEvery40QueriesAndClearAll() {
        assertEquals(List.of(), query(0, 0));
        ModConnectorBE first = shield(1, 1, 1);
        ModResourceManager.allConnectorBe.add(first);
        assertEquals(List.of(first), query(0, 0));

        ModConnectorBE second = shield(2, 2, 2);
        // set keeps the size at 1, so the count does not change and the stale grid keeps answering
        // until the 40th query after the last rebuild.
        ModResourceManager.allConnectorBe.set(0, second);
        for (int i = 1; i < 40; i++) {
            assertEquals(List.of(first), query(0, 0), "query " + i);
        }
        assertEquals(List.of(second), query(0, 0));

        ModConnectorBE third = shield(3, 3, 3);
        ModResourceManager.allConnectorBe.set(0, third);
        // clearAll drops the grid, so the next query rebuilds at once.
        SpatialShieldCache.clearAll();
        assertEquals(List.of(third), query(0, 0));
    }

    @Test
    void rebuildIsLoggedOnlyWithDebugLogging() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflushing capture of standard error, where the rebuild message is expected to appear.
        System.setErr(new PrintStream(out, true));
        try {
            ModResourceManager.allConnectorBe.add(shield(1, 1, 1));
            query(0, 0);
            // Debug logging is off here, so the rebuild on this first query must print nothing.
            assertEquals("", out.toString());

            VsswFixConfig.DEBUG_LOGGING = true;
            ModResourceManager.allConnectorBe.add(shield(2, 2, 2));
            query(0, 0);
            // The shields at (1,1,1) and (2,2,2) are expected to share one bucket.
            assertTrue(out.toString().contains("SpatialShieldCache rebuilt: 2 shields in 1 buckets"), out.toString());
        } finally {
            // DEBUG_LOGGING is static, so leaving it on would leak into later tests.
            VsswFixConfig.DEBUG_LOGGING = false;
            System.setErr(err);
        }
    }
}
