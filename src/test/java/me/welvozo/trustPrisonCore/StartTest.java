package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        run("join Steve", "eco Steve set 5000", "as Steve /rankup");
        server.stop();
        assertTrue(Files.readString(data.toPath().resolve("data.yml")).contains("B"));
        String config = Files.readString(data.toPath().resolve("config.yml"));
        server = startIn(folder);
        assertEquals(config, Files.readString(data.toPath().resolve("config.yml")));
        assertHas(run("papi Steve %tpc_rank%"), "[Steve papi] B");
        assertTrue(!new File(data, "backups").exists(), "the updater changed nothing on the second start");
    }
}
