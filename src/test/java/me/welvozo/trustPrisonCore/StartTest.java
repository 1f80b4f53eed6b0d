/*
 * Checks a full start of the plug-in. The listed data files must be generated, and a rank bought
 * before stop must be written to data.yml. A fresh start on the same folder must then rewrite no
 * file, create no backups folder, and still report that rank through %tpc_rank%.
 */
package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

    @Test
    void enablesWithGeneratedFilesAndStopSavesData() throws Exception {
        String out = String.join("\n", server.output());
        assertHas(out, "TrustPrisonCore has been enabled!");
        File data = folder.resolve("plugins/TrustPrisonCore").toFile();
        for (String f : new String[]{"config.yml", "messages/messages_en.yml", "rankup.yml", "prestigerank.yml",
                "gangs/gangsettings.yml", "MineSellPrices.yml", "gangs/gangshome/gangisland.schem"}) {
            assertTrue(new File(data, f).exists(), f);
        }
        // The 5000 balance comes first so the rankup can succeed. Its result, rank B, is then
        // looked for in data.yml and later in the placeholder.
        run("join Steve", "eco Steve set 5000", "as Steve /rankup");
        server.stop();
        assertTrue(Files.readString(data.toPath().resolve("data.yml")).contains("B"));
        // The snapshot is taken after the first stop, so the comparison sees only what the second
        // start writes.
        Map<Path, String> files = contents(data.toPath());
        server = startIn(folder);
        assertEquals(files, contents(data.toPath()), "a second start leaves every generated file unchanged");
        assertHas(run("papi Steve %tpc_rank%"), "[Steve papi] B");
        assertTrue(!new File(data, "backups").exists(), "the updater changed nothing on the second start");
    }

    /**
     * Maps each regular file under dir, keyed by its relative path, to its text. A TreeMap keeps
     * the keys sorted, so a failure message lists the files in a steady order.
     */
    private static Map<Path, String> contents(Path dir) throws Exception {
        Map<Path, String> map = new TreeMap<>();
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : paths.filter(Files::isRegularFile).toList()) map.put(dir.relativize(p), Files.readString(p));
        }
        return map;
    }
}
