package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.LicenseKey;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the licence lives: the file license.key of the data folder, the code on its first line
 * (as the issue report client reads it) and the licensee's name on the second.
 */
public class LicenseStore {

    private static final LicenseStore instance = new LicenseStore();

    private final Logger logger = Logger.getLogger(getClass().getName());

    public static LicenseStore getInstance() {
        return instance;
    }

    /** True when the stored licence is a full one: valid, and no demo code. */
    public static boolean isMassiveEnabled() {
        // Reads the file on each call.
        LicenseKey license = instance.readLicense();
        return license.isValid() && !license.isDemo();
    }

    private File getFile() {
        return new File(ContexteBourse.getDataPath(), "license.key");
    }

    /** The stored licence; one with no code and no name when none is stored or it can't be read. */
    public LicenseKey readLicense() {
        LicenseKey license = new LicenseKey();
        File file = getFile();
        if (file.exists()) {
            try {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                if (!lines.isEmpty()) {
                    // The code is trimmed; the name is kept as written.
                    license.setCode(lines.get(0).trim());
                }
                if (lines.size() > 1) {
                    license.setName(lines.get(1));
                }
            } catch (IOException e) {
                // A read failure gives the blank licence.
                logger.log(Level.WARNING, "Impossible de lire la licence " + file, e);
            }
        }
        return license;
    }

    public void writeLicense(LicenseKey license) {
        File file = getFile();
        try {
            // If the folder can't be made, Files.write fails and is logged below.
            file.getParentFile().mkdirs();
            // A null name is written as an empty line, so the file always gets two lines; any
            // previous content is replaced.
            Files.write(file.toPath(), Arrays.asList(license.getCode(), license.getName() == null ? "" : license.getName()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Impossible d'enregistrer la licence " + file, e);
        }
    }

    /** The stored code, or null when there is none. */
    public String readKey() {
        return readLicense().getCode();
    }

    /** Stores a code, keeping the stored name. */
    public void writeKey(String code) {
        LicenseKey license = readLicense();
        license.setCode(code);
        writeLicense(license);
    }

    public String getLicenseKey() {
        return readKey();
    }

    public String getLicenceKey() {
        return readKey();
    }

    /** The notice an unlicensed demo build shows in place of the licensee. */
    public String getDemoText() {
        return Messages.getLocalizedString("lib.demo1");
    }
}
