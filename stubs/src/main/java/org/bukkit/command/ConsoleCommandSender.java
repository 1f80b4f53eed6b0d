// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.command;

import standin.Output;

/** The server console: has every permission; its messages print as "[console] text". */
public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Output.send("[console] ", message); }

    @Override public String getName() { return "CONSOLE"; }

    @Override public boolean hasPermission(String node) { return true; }

    @Override public boolean isOp() { return true; }
}
