// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;
    private final String permission;
    private final String permissionMessage;

    protected Command(String name, List<String> aliases, String usage, String permission, String permissionMessage) {
        this.name = name;
        this.aliases = aliases;
        this.usage = usage == null ? "/" + name : usage;
        this.permission = permission;
        this.permissionMessage = permissionMessage;
    }

    public String getName() { return name; }

    public List<String> getAliases() { return aliases; }

    public String getUsage() { return usage; }

    /** True when the sender may run it; otherwise tells the sender why not. */
    public boolean testPermission(CommandSender sender) {
        if (testPermissionSilent(sender)) return true;
        String msg = permissionMessage == null ? "I'm sorry, but you do not have permission to perform this command." : permissionMessage;
        if (!msg.isEmpty()) sender.sendMessage(msg.replace("<permission>", permission));
        return false;
    }

    public boolean testPermissionSilent(CommandSender sender) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (sender.hasPermission(p)) return true;
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * Abstract here, whereas Bukkit's Command has a default that suggests the names of online
     * players matching the last argument.
     */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
