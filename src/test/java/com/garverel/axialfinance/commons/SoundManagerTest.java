package com.garverel.axialfinance.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sounds the user adds to the data folder are offered with the built-in ones and
 * found by the name the notification preferences keep; the old .wav names of the built-in sounds
 * still find their .ogg files, which are decoded and played (on the tests' RecordingSoundCard).
 */
class SoundManagerTest {

    @TempDir
    Path dataFolder;

    @Test
    void userSoundsAreListedAndFoundByTheirStoredName() throws Exception {
        // User sounds are read from the "sounds" folder under the data path, so the path is set
        // before loadSounds.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        File sounds = new File(dataFolder.toFile(), "sounds");
        Files.createDirectories(sounds.toPath());
        // 8 kHz, 8-bit signed, mono, little-endian: 800 frames make a tenth of a second of
        // silence.
        AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800), AudioFileFormat.Type.WAVE,
                new File(sounds, "alarme.wav"));
        // An empty file without extension, which the listing must skip.
        Files.write(new File(sounds, "notes").toPath(), new byte[0]);

        SoundManager manager = new SoundManager();
        manager.loadSounds();

        // Looked up by the stored name with its extension, while the base name drops it.
        SoundFile sound = manager.findSound("alarme.wav");
        assertEquals("alarme", sound.getBaseName());
        assertFalse(sound.isFromResources());
        // a file without extension is no sound
        assertNull(manager.findSound("notes"));
        assertTrue(manager.getSounds().contains(sound));
        // removing a user sound takes it out of the list
        manager.removeSound(sound);
        assertNull(manager.findSound("alarme.wav"));
    }

    @Test
    void oldNamesFindTheBuiltInSoundsWhichCannotBeRemoved() {
        SoundManager manager = new SoundManager();
        // The file need not exist: lookup and removal here go by name and the resource flag.
        SoundFile builtIn = new SoundFile(new File("ringout.ogg"));
        builtIn.setFromResources(true);
        manager.addSound(builtIn);

        // The old .wav name still finds the built-in .ogg sound.
        assertSame(builtIn, manager.findSound("ringout.wav"));
        // Removing a built-in sound is ignored: it is still found afterwards.
        manager.removeSound(builtIn);
        assertSame(builtIn, manager.findSound("ringout.ogg"));
    }

    @Test
    void aNotificationPlaysTheBuiltInSoundItsPreferenceNamesByItsOldName() throws Exception {
        // The standard javax.sound.sampled provider property sends playback to RecordingSoundCard
        // instead of a real sound card.
        System.setProperty("javax.sound.sampled.SourceDataLine", RecordingSoundCard.class.getName());
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        // Reloaded after the data path is set, so the notification preference lives in this test's
        // folder.
        PreferencesStore.getInstance().reload();
        PreferencesStore.getInstance().getDataConfiguration().setProperty("notif." + NotificationType2.NOTIF_ALERT_PRIX.getKey(), "ringout.wav");
        // the built-in sound, listed as loadSounds lists those of Windows and macOS
        SoundFile builtIn = new SoundFile(new File(SoundManager.class.getResource("/sounds/ringout.ogg").getFile()));
        builtIn.setFromResources(true);
        SoundManager.getInstance().addSound(builtIn);

        // Playback runs on its own thread, hence the wait below for the line to close.
        new SoundPlayer().playNotification(NotificationType2.NOTIF_ALERT_PRIX);

        assertTrue(RecordingSoundCard.closed.await(10, TimeUnit.SECONDS));
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, RecordingSoundCard.format.getEncoding());
        // 22050 frames per second × 2 bytes × 0.5 s gives the 22050-byte bound below.
        assertEquals(22050f, RecordingSoundCard.format.getSampleRate());
        // half a second of 16-bit mono
        assertTrue(RecordingSoundCard.played.size() >= 22050, "played " + RecordingSoundCard.played.size() + " bytes");
    }
}
