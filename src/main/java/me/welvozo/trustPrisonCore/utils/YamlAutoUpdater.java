/*
 * Brings YAML files in the plugin's data folder up to date with the bundled resource of the same
 * name using BoostedYAML, keeping values that already exist. When no file exists, update writes
 * the default. Otherwise it loads, updates and saves through YamlDocument and compares the file
 * text before and after. A changed file gets a timestamped backup of its earlier text and is
 * recorded in a static list, which printSummary logs and clears. All state is static, so every
 * caller in the same class loader shares it.
 */
package me.welvozo.trustPrisonCore.utils;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class YamlAutoUpdater {

    /**
     * Resource path of the rules file, which is loaded into updateRules the first time an existing
     * file is updated.
     */
    private static final String UPDATES_FILE = "important/updates.yml";
    private static YamlConfiguration updateRules;
    /**
     * Names of the files changed since the last printSummary call.
     */
    private static final List<String> updatedFiles = new ArrayList<>();

    public static void update(JavaPlugin plugin, String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // Copies the bundled default without overwriting; a new file gets no backup and is not
            // listed in the summary.
            plugin.saveResource(fileName, false);
            plugin.getLogger().info("[YamlUpdater] Generated new " + fileName);
            return;
        }

        // If the rules resource is missing, updateRules stays null and loading is tried again on
        // the next call.
        if (updateRules == null) loadUpdateRules(plugin);

        // Any exception, including those from the YAML library, is logged, and that file is
        // skipped without a backup.
        try {
            // Read contents before update
            String before = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

            // Perform update
            YamlDocument doc = YamlDocument.create(file,
                    plugin.getResource(fileName),
                    GeneralSettings.builder().setUseDefaults(true).build(),
                    LoaderSettings.builder().setAutoUpdate(true).build(),
                    DumperSettings.builder().build(),
                    UpdaterSettings.builder().setKeepAll(true).build());

            // setKeepAll keeps keys the user added that are absent from the default. The text
            // comparison below, not the save, decides whether a backup is made.
            doc.update();
            doc.save();

            // Compare after update
            String after = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Any textual difference counts, including formatting changes made by the library's
            // dumper.
            if (!before.equals(after)) {
                makeBackup(plugin, file, before);
                updatedFiles.add(fileName);
            }

        } catch (Exception e) {
            plugin.getLogger().severe("[YamlUpdater] Failed to update " + fileName);
            e.printStackTrace();
        }
    }

    public static void printSummary(JavaPlugin plugin) {
        if (!updatedFiles.isEmpty()) {
            plugin.getLogger().info("[YamlUpdater] Updated & backed up: " + String.join(", ", updatedFiles));
            // Clearing the list means a later summary reports only newer changes.
            updatedFiles.clear();
        }
    }

    private static void loadUpdateRules(JavaPlugin plugin) {
        try (InputStream stream = plugin.getResource(UPDATES_FILE)) {
            if (stream == null) {
                plugin.getLogger().warning("[YamlUpdater] Missing important/updates.yml in resources!");
                return;
            }
            // The rules file is read as UTF-8.
            updateRules = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
            plugin.getLogger().info("[YamlUpdater] Loaded update rules file.");
        } catch (IOException e) {
            plugin.getLogger().warning("[YamlUpdater] Failed to load important/updates.yml");
            e.printStackTrace();
        }
    }

    private static void makeBackup(JavaPlugin plugin, File file, String before) {
        try {
            File backupDir = new File(plugin.getDataFolder(), "backups");
            // mkdirs also creates missing parent folders.
            if (!backupDir.exists()) backupDir.mkdirs();

            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The backup name is the file name, then a yyyy-MM-dd_HH-mm-ss timestamp, then .bak.
            File backupFile = new File(backupDir, file.getName() + "." + timestamp + ".bak");

            try (InputStream in = new ByteArrayInputStream(before.getBytes(StandardCharsets.UTF_8));
                 OutputStream out = new FileOutputStream(backupFile)) {
                // Copies the saved text to the backup file from memory in 8 KB chunks.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            }
        } catch (IOException e) {
            plugin.getLogger().warning("[YamlUpdater] Failed to backup " + file.getName());
            e.printStackTrace();
        }
    }
}
