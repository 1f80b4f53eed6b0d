// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, JUMP_BOOST }
