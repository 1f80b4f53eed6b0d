package me.welvozo.trustPrisonCore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server with the plug-in as it loads it, in a fresh run folder per test. */
public abstract class ServerTestBase {
    @TempDir
    protected Path folder;
    protected StandInServer server;

    @BeforeEach
    void startServer() {
        server = startIn(folder);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    protected static StandInServer startIn(Path runFolder) {
        StandInServer s = new StandInServer(runFolder.toFile());
        s.addClasspathPlugin();
        s.start();
        return s;
    }

    /** Restarts the server on the same run folder. */
    protected void restart() {
        server.stop();
        server = startIn(folder);
    }

    /** Runs console lines; returns what they printed, one line each. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            List<String> printed = server.run(line);
            for (String p : printed) out.append(p).append('\n');
        }
        return out.toString();
    }

    /** A file of the plug-in's data folder as it stands now. */
    protected String file(String name) throws Exception {
        return Files.readString(folder.resolve("plugins/TrustPrisonCore/" + name));
    }

    protected static int count(String output, String part) {
        return output.split(Pattern.quote(part), -1).length - 1;
    }

    protected static void assertHas(String output, String expected) {
        assertTrue(output.contains(expected), () -> "expected \"" + expected + "\" in:\n" + output);
    }

    protected static void assertLacks(String output, String unexpected) {
        assertTrue(!output.contains(unexpected), () -> "did not expect \"" + unexpected + "\" in:\n" + output);
    }
}
