/*
 * Immutable value holder for one configured pouch type, built by the manager from config and read
 * by the drop roll, the open handler, the command and item creation. The lowercase name is both
 * its map key and the id stamped on pouch items.
 */
package me.welvozo.trustPrisonCore.pouches;

import java.util.List;

public class Pouch {
    private final String name;
    private final String title;
    private final List<String> lore;
    private final String rewardType;
    private final int minAmount;
    private final int maxAmount;
    private final String amountString;
    /**
     * Compared against a 0–99 roll, so a value of 0 or less never drops and 100 or more always
     * passes.
     */
    private final int chance; // percent

    public Pouch(String name, String title, List<String> lore, String rewardType, int minAmount, int maxAmount, String amountString, int chance) {
        this.name = name;
        this.title = title;
        this.lore = lore;
        this.rewardType = rewardType;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.amountString = amountString;
        this.chance = chance;
    }

    public String getName() { return name; }
    public String getTitle() { return title; }
    public List<String> getLore() { return lore; }
    public String getRewardType() { return rewardType; }
    public int getMinAmount() { return minAmount; }
    public int getMaxAmount() { return maxAmount; }
    public String getAmountString() { return amountString; }
    public int getChance() { return chance; }
}
