// Plain stand-in for the game's level (world).
package net.minecraft.world.level;

/**
 * Unlike the game's abstract Level, this stub is directly constructible.
 */
public class Level {
}
