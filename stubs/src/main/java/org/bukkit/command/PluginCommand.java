// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** A command declared in a plugin.yml. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage, String permission, String permissionMessage, Plugin owner) {
        super(name, aliases, usage, permission, permissionMessage);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner throws IllegalStateException here; Bukkit throws CommandException with
        // this message.
        if (!owner.isEnabled())
            throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
        if (!testPermission(sender)) return true;
        // An exception from the executor propagates unwrapped here; Bukkit wraps it in a
        // CommandException.
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        // The usage goes out as one message here; Bukkit sends it line by line.
        if (!ok && !getUsage().isEmpty()) sender.sendMessage(getUsage().replace("<command>", label));
        return ok;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owner.isEnabled() || !testPermissionSilent(sender)) return List.of();
        TabCompleter tc = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> out = tc == null ? null : tc.onTabComplete(sender, this, alias, args);
        if (out != null) return out;
        List<String> names = new ArrayList<>();
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getName().toLowerCase().startsWith(last)) names.add(p.getName());
        return names;
    }
}
