/*
 * Holds gang limits read once from the given configuration, defaulting to 5 members and 10 name
 * characters, and checks proposed gang names against them.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class GangSettings {
    private final int maxMembers;
    private final int maxNameLength;
    private final List<String> restrictedNames;

    public GangSettings(FileConfiguration config) {
        this.maxMembers = config.getInt("max-gang-members", 5);
        this.maxNameLength = config.getInt("max-gang-name-length", 10);
        List<String> names = config.getStringList("Restricted-names");
        // Guards against a null list so that isNameAllowed can loop over it without a check.
        this.restrictedNames = names == null ? Collections.emptyList() : names;
    }

    public int getMaxMembers() { return maxMembers; }
    public int getMaxNameLength() { return maxNameLength; }
    public List<String> getRestrictedNames() { return restrictedNames; }

    /**
     * Case-insensitive validation: name must be non-blank, must not contain any restricted entry (as substring) and must be <= max length.
     */
    public boolean isNameAllowed(String name) {
        if (name == null) return false;
        String trimmed = name.trim();
        if (trimmed.isEmpty()) return false;
        // Length is measured after trimming, so "  abc  " counts as 3 characters.
        if (trimmed.length() > maxNameLength) return false;
        String lower = trimmed.toLowerCase();
        for (String bad : restrictedNames) {
            // Matching is by substring, so a restricted "king" also rejects "Kings" and
            // "mykingdom".
            if (lower.equalsIgnoreCase(bad) || lower.contains(bad.toLowerCase())) return false;
        }
        return true;
    }
}
