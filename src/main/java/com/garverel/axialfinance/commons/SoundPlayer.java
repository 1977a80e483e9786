/*
 * Plays notification sounds, sound files or classpath resources. playNotification looks up the
 * configured file name, finds its SoundFile and sends it to playUrl for bundled resources under
 * sounds/ or to playFile for files in the sound folder. Both paths open an AudioInputStream,
 * convert it to PCM with decode and hand it to playStream, which plays on a new thread so callers
 * return at once. Failures are logged as warnings and never thrown to the caller.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.graphiques.SoundPreferencesDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Lit des sons (notifications, fichiers ou ressources).
 */
public class SoundPlayer
{
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * 512 * 1024 = 524288 bytes per read; each playback thread allocates its own buffer.
     */
    private final int bufferSize = 512 * 1024; // buffer de 512K
    
    /**
     * Lit un son associé à une notification, en fonction des préférences de l'utilisateur.
     */
    public void playNotification (NotificationType2 n)
    {
        final Configuration cfg = (Configuration) PreferencesStore.getInstance().getDataConfiguration();
        String fileName;
        SoundFile sound;

        // Falls back to the notification's default sound when the key "notif." + key is absent; an
        // empty value means no sound at all.
        fileName = cfg.getString("notif." + n.getKey(), n.getSound());
        
        if (StringUtils.isNotEmpty(fileName)){
        	sound = SoundManager.getInstance().findSound(fileName);
        	// A name unknown to SoundManager plays nothing, silently.
        	if(sound != null){
        		if (sound.isFromResources()) {
                    // getResource yields null for a missing resource, which playUrl ignores.
                    playUrl(getClass().getClassLoader().getResource("sounds/" + sound.getFileName()));
                }else{
                	playFile(new File(SoundPreferencesDialog.soundFolder, sound.getFileName()));
                }
        	}
        }
    }

    /**
     * Lit un fichier son.
     * @param f le fichier à lire
     */
    public void playFile (File f)
    {
        AudioInputStream in;
        // A missing file is logged and skipped before any audio stream is opened.
        if (! f.exists()) {
        	logger.warning("Sound file not found : " + f);
        	return;
        }
        
        // An unsupported or unreadable format makes getAudioInputStream throw; the catch logs it
        // and nothing plays.
        try {
            in = AudioSystem.getAudioInputStream(f);
            playStream(decode(in));
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Erreur à la lecture du fichier son " + f, e);
        }
    }
    
    /**
     * Lit une ressource son à partir de l'URL (ignoré si null).
     */
    public void playUrl (URL url)
    {
        AudioInputStream stream;
        
        if (url == null)
            return;
                        
        try {
            stream = AudioSystem.getAudioInputStream(url);
            playStream(decode(stream));
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Erreur à la lecture du fichier son " + url, e);
        }
    }
    
    /**
     * Audio lines play PCM: a compressed stream, such as the .ogg sounds supplied, is decoded to
     * 16-bit signed PCM; a PCM stream is returned as it is.
     */
    private static AudioInputStream decode (AudioInputStream in)
    {
        AudioFormat format = in.getFormat();
        if (AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                || AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding()))
            return in;
        // Frame size is channels times 2 bytes and frame rate equals sample rate, little-endian;
        // for example, 44100 Hz stereo gives 4-byte frames at 44100 frames per second.
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
                format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
        return AudioSystem.getAudioInputStream(pcm, in);
    }

    /**
     * Lit le contenu d'un flux audio dans un thread dédié.
     */
    private void playStream (final AudioInputStream st)
    {
        (new Thread ("play.sound")
        {
            @Override
            public void run ()
            {
                SourceDataLine line = null;
                // The line is requested for the stream's own format, which decode has already made
                // PCM.
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, st.getFormat());
                
                try
                {
                    line = (SourceDataLine) AudioSystem.getLine(info);
                    line.open(st.getFormat());
                    line.start();
                    
                    int nBytesRead = 0;
                    byte[] abData = new byte[bufferSize];
                    // read returns -1 at end of stream; each chunk read before that is written to
                    // the line, and write waits until the line accepts it.
                    while (nBytesRead != -1)
                    {
                      nBytesRead = st.read(abData, 0, abData.length);
                      if (nBytesRead >= 0)
                          line.write(abData, 0, nBytesRead); 
                    }
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Erreur à la lecture du son", e);
                }
                finally
                {
                    // line stays null if getLine or open failed; drain lets buffered audio finish
                    // before close.
                    if (line != null) {
                      line.drain();
                        line.close();
                    }
                }
                try
                {
                    // The stream is closed after the line is released, whether playback succeeded
                    // or was caught failing.
                    st.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();   
    }
}
