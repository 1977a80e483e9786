/*
 * Stores two numbers, the schema version and the index version, as one "schema:index" line in
 * version.txt inside the index directory. load() fills them from that file and save() overwrites
 * it; InstrumentIndex compares the index version with INDEX_VERSION on open and writes both after
 * index().
 */
package com.garverel.instrument_qs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InstrumentIndexVersion {

    private static final String VERSION_FILENAME = "version.txt";

    private final Path indexPath;
    private long schemaVersion;
    private int indexVersion;

    public InstrumentIndexVersion(Path indexPath) {
        this.indexPath = indexPath;
    }

    public int getIndexVersion() {
        return indexVersion;
    }

    public void setIndexVersion(int indexVersion) {
        this.indexVersion = indexVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    private Path getVersionPath() {
        return Paths.get(indexPath + File.separator + VERSION_FILENAME);
    }

    /**
     * A missing file leaves both values at their defaults of 0, and a read error resets them to 0;
     * only the first line is parsed, so "7:2" gives schema 7 and index 2.
     */
    protected void load() {
        Path versionPath = getVersionPath();
        if (Files.exists(versionPath)) {
            try {
                String[] tokens = Files.readAllLines(versionPath).get(0).split(":");
                this.schemaVersion = Long.parseLong(tokens[0]);
                this.indexVersion = Integer.parseInt(tokens[1]);
            } catch (IOException e) {
                this.schemaVersion = 0;
                this.indexVersion = 0;
            }
        }
    }

    private String toVersion(long schemaVersion, int indexVersion) {
        return schemaVersion + ":" + indexVersion;
    }

    public void save() throws IOException {
        Files.write(getVersionPath(), toVersion(this.schemaVersion, this.indexVersion).getBytes());
    }
}
