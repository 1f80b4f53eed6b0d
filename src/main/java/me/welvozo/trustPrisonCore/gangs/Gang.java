/*
 * Holds one gang's in-memory state: a leader, a member list, rank-like limits seeded from the gang
 * settings at creation, a corrupted balance and per-key upgrade levels. Setters store values as
 * given. The constructor reads gang settings through TrustPrisonCore.getInstance(), so the plugin
 * instance must be available before any gang is built.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

public class Gang {
	private final String name;
	private final UUID leader;
	private final List<UUID> members;

	private int islandSize;
	private int maxMembers;
	private int unlockedDrugs;
	private boolean shopUnlocked;
	private int corruptedBalance;

	private final Map<String, Integer> upgradeLevels = new HashMap<>();

	public Gang(String name, UUID leader) {
		this.name = name;
		this.leader = leader;
		this.members = new CopyOnWriteArrayList<>(); // read by the async gang chat
		// The leader is always the first member, so a new gang starts with one member.
		this.members.add(leader);

		TrustPrisonCore plugin = TrustPrisonCore.getInstance();
		// Defaults are copied once, so later changes to the settings do not alter existing gangs.
		// Missing keys fall back to 75 and 5.
		this.islandSize = plugin.getGangSettings().getInt("Gang_Homes.Plot.Default_Size", 75);
		this.maxMembers = plugin.getGangSettings().getInt("max-gang-members", 5);
		this.unlockedDrugs = 1;
		this.shopUnlocked = false;
		this.corruptedBalance = 0;
	}

	// Basic
	public String getName() {
		return name;
	}

	public UUID getLeader() {
		return leader;
	}

	/**
	 * Returns the live list, so changes a caller makes go straight into the gang.
	 */
	public List<UUID> getMembers() {
		return members;
	}

	public void addMember(UUID uuid) {
		// Duplicates are ignored, so each UUID appears at most once.
		if (!members.contains(uuid))
			members.add(uuid);
	}

	public void removeMember(UUID uuid) {
		members.remove(uuid);
	}

	public int getUpgradeLevel(String key) {
		// A key that was never set counts as level 1, so a new gang starts at level 1 for every
		// upgrade.
		return upgradeLevels.getOrDefault(key, 1);
	}

	public void setUpgradeLevel(String key, int level) {
		upgradeLevels.put(key, level);
	}

	// Rank-like fields
	public int getIslandSize() {
		return islandSize;
	}

	public void setIslandSize(int islandSize) {
		this.islandSize = islandSize;
	}

	public int getMaxMembers() {
		return maxMembers;
	}

	public void setMaxMembers(int maxMembers) {
		this.maxMembers = maxMembers;
	}

	public int getUnlockedDrugs() {
		return unlockedDrugs;
	}

	public void setUnlockedDrugs(int unlockedDrugs) {
		this.unlockedDrugs = unlockedDrugs;
	}

	public boolean hasUnlockedShop() {
		return shopUnlocked;
	}

	public void setShopUnlocked(boolean shopUnlocked) {
		this.shopUnlocked = shopUnlocked;
	}

	public int getCorruptedBalance() {
		return corruptedBalance;
	}

	public void setCorruptedBalance(int corruptedBalance) {
		this.corruptedBalance = corruptedBalance;
	}

	public void addCorruptedBalance(int amount) {
		this.corruptedBalance += amount;
	}

	public boolean removeCorruptedBalance(int amount) {
		// Debits only when the balance covers the amount. With a balance of 10, removing 15
		// returns false and leaves 10, while removing 10 returns true and leaves 0.
		if (corruptedBalance >= amount) {
			corruptedBalance -= amount;
			return true;
		}
		return false;
	}

	public Map<String, Integer> getUpgradeLevels() {
		// Read-only view, so changes must go through setUpgradeLevel.
		return Collections.unmodifiableMap(upgradeLevels);
	}
}
