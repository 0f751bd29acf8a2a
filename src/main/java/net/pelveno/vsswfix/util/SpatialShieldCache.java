package net.pelveno.vsswfix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.pelveno.vsswfix.VsswFixConfig;
import net.pelveno.vsswfix.VsswPerfFix;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.shao.valkyrien_space_war.block.base.ModConnectorBE;
import net.shao.valkyrien_space_war.function.manager.ModResourceManager;

/**
 * Spatial partitioning grid for energy shields.
 * Groups shields into fixed-size spatial cells so a lookup only returns
 * shields in the cells that overlap the query region.
 */
public class SpatialShieldCache {
    // Grid cell size in blocks
    private static final int BUCKET_SIZE = 32;

    // Rebuild when shield count changes or periodically
    private static final int REBUILD_INTERVAL_QUERIES = 40;

    // Per-level grid data
    private static final Map<Level, SpatialShieldCache> INSTANCES = new ConcurrentHashMap<>();

    // Grid: bucket key -> list of shield BEs in that cell
    private final Map<Long, List<ModConnectorBE>> grid = new HashMap<>();

    // The level whose shields this grid holds
    private final Level level;

    // Tracking
    private int queriesSinceRebuild = REBUILD_INTERVAL_QUERIES; // Force initial build
    /**
     * -1 cannot equal any list size, so the first query always differs from it.
     */
    private int lastKnownSize = -1;

    private SpatialShieldCache(Level level) {
        this.level = level;
    }

    public static SpatialShieldCache getInstance(Level level) {
        return INSTANCES.computeIfAbsent(level, l -> new SpatialShieldCache(l));
    }

    /**
     * Clear all cached data.
     */
    public static void clearAll() {
        INSTANCES.clear();
    }

    /**
     * Find shields that could potentially contain points in the AABB defined by two Vec3 corners.
     * Returns shields whose spatial bucket overlaps with the query region.
     *
     * @param corner1 First corner of query box
     * @param corner2 Second corner of query box
     * @param margin  Distance the query box is expanded by on every side
     * @return List of candidate shields
     */
    public List<ModConnectorBE> queryNearby(Vec3 corner1, Vec3 corner2, double margin) {
        maybeRebuild();

        if (grid.isEmpty()) return Collections.emptyList();

        // Compute bucket range
        double minX = Math.min(corner1.x, corner2.x) - margin;
        double minY = Math.min(corner1.y, corner2.y) - margin;
        double minZ = Math.min(corner1.z, corner2.z) - margin;
        double maxX = Math.max(corner1.x, corner2.x) + margin;
        double maxY = Math.max(corner1.y, corner2.y) + margin;
        double maxZ = Math.max(corner1.z, corner2.z) + margin;

        // floor, not truncation, so negative coordinates map to the same bucket as rebuild's
        // floorDiv, e.g. -1 / 32 gives bucket -1, not 0.
        int minBx = (int) Math.floor(minX / BUCKET_SIZE);
        int minBy = (int) Math.floor(minY / BUCKET_SIZE);
        int minBz = (int) Math.floor(minZ / BUCKET_SIZE);
        int maxBx = (int) Math.floor(maxX / BUCKET_SIZE);
        int maxBy = (int) Math.floor(maxY / BUCKET_SIZE);
        int maxBz = (int) Math.floor(maxZ / BUCKET_SIZE);

        List<ModConnectorBE> result = null;

        for (int bx = minBx; bx <= maxBx; bx++) {
            for (int by = minBy; by <= maxBy; by++) {
                for (int bz = minBz; bz <= maxBz; bz++) {
                    // Each shield sits in exactly one bucket and each bucket is visited once, so
                    // the result has no duplicates.
                    List<ModConnectorBE> bucket = grid.get(packKey(bx, by, bz));
                    if (bucket != null && !bucket.isEmpty()) {
                        if (result == null) {
                            // The bucket is copied, so callers may modify the result without
                            // touching the grid.
                            result = new ArrayList<>(bucket);
                        } else {
                            result.addAll(bucket);
                        }
                    }
                }
            }
        }

        // Candidates only: shields in an overlapping bucket are returned without checking their
        // actual distance.
        return result != null ? result : Collections.emptyList();
    }

    private void maybeRebuild() {
        queriesSinceRebuild++;
        int size = ModResourceManager.allConnectorBe.size();

        // A rebuild runs on a count change or every 40 queries; a shield swapped for another with
        // the same total count is only seen at the next periodic rebuild.
        if (queriesSinceRebuild < REBUILD_INTERVAL_QUERIES && size == lastKnownSize) {
            return; // Still valid
        }

        rebuild(size);
    }

    private void rebuild(int size) {
        queriesSinceRebuild = 0;
        lastKnownSize = size;

        grid.clear();

        for (ModConnectorBE be : ModResourceManager.allConnectorBe) {
            if (be == null || be.isRemoved() || be.getLevel() != level) continue;

            // Only cache energy shields
            try {
                // A connector whose type lookup throws is left out of the grid rather than
                // aborting the rebuild.
                if (be.getBeType() != ModConnectorBE.ConnectorType.ENERGY_SHIELD) continue;
            } catch (Exception e) {
                continue;
            }

            BlockPos pos = be.getBlockPos();
            long key = packKey(
                    Math.floorDiv(pos.getX(), BUCKET_SIZE),
                    Math.floorDiv(pos.getY(), BUCKET_SIZE),
                    Math.floorDiv(pos.getZ(), BUCKET_SIZE)
            );

            grid.computeIfAbsent(key, k -> new ArrayList<>()).add(be);
        }

        if (VsswFixConfig.DEBUG_LOGGING) {
            // The logged count is every connector, not just the shields placed in the grid.
            VsswPerfFix.log("SpatialShieldCache rebuilt: " + size + " shields in " + grid.size() + " buckets");
        }
    }

    /**
     * Pack 3 integer bucket coords into a single long key.
     * Each axis keeps its low 21 bits.
     */
    private static long packKey(int x, int y, int z) {
        // Masking to 21 bits makes two's-complement negatives distinct keys (bucket -1 becomes
        // 0x1FFFFF), but bucket coords whose difference is a multiple of 2^21 share a key and
        // would merge.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }
}
