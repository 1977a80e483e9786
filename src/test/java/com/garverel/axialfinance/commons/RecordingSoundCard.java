/*
 * Offers Java Sound, through the MixerProvider service, one mixer built as a dynamic proxy. It
 * answers only the calls needed to find and open an output line, and it hands out SourceDataLine
 * proxies that record into static fields. The static format, played and closed fields are shared
 * by every line and every test in the JVM, so a test reads them once playback has closed. Any
 * other method gets false, zero or null from nothing.
 */
package com.garverel.axialfinance.commons;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The sound card of the tests, as the build machine has none: a Java Sound mixer (registered in
 * META-INF/services) whose output lines play 16-bit signed PCM only, as a real card's do, and keep
 * what they are given.
 */
public class RecordingSoundCard extends MixerProvider {

    /**
     * Mixer.Info's constructor is protected, so an empty anonymous subclass is used to create it.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Recording sound card", "tests", "keeps what it plays", "1") {
    };

    /** The format the last line was opened with, what it was given, and its closing. */
    static volatile AudioFormat format;
    static final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * A count of one: the first close of any line releases every waiter, and later closes change
     * nothing.
     */
    static final CountDownLatch closed = new CountDownLatch(1);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // Each call returns a new proxy, and every one shares INFO and the static recording
        // fields.
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mixer.class}, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getMixerInfo":
                return INFO;
            case "isLineSupported":
                // A line is reported supported only when plays accepts its info.
                return plays((Line.Info) args[0]);
            case "getSourceLineInfo":
                // The no-argument form (args null) always lists a source line; the one-argument
                // form lists it only when plays accepts the given info.
                return args == null || plays((Line.Info) args[0])
                        ? new Line.Info[] {new Line.Info(SourceDataLine.class)} : new Line.Info[0];
            case "getLine":
                // Hands out a fresh recording line whatever info is requested, without checking it
                // again.
                return line();
            default:
                return nothing(method.getReturnType(), proxy, method.getName(), args);
            }
        });
    }

    /**
     * Accepts only DataLine infos for SourceDataLine whose formats are all 16-bit signed PCM; an
     * info listing no formats passes, because allMatch is true on an empty stream.
     */
    private static boolean plays(Line.Info info) {
        return info instanceof DataLine.Info && info.getLineClass() == SourceDataLine.class
                && Arrays.stream(((DataLine.Info) info).getFormats())
                        .allMatch(f -> AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()) && f.getSampleSizeInBits() == 16);
    }

    private static SourceDataLine line() {
        return (SourceDataLine) Proxy.newProxyInstance(RecordingSoundCard.class.getClassLoader(), new Class<?>[] {SourceDataLine.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "open":
                        // Keeps the format the line was opened with, for getFormat and for the
                        // tests to inspect.
                        format = (AudioFormat) args[0];
                        return null;
                    case "getFormat":
                        return format;
                    case "write":
                        // Records the bytes from offset to offset + length and reports the whole
                        // requested length as written.
                        played.write((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
                        return args[2];
                    case "close":
                        closed.countDown();
                        return null;
                    default:
                        return nothing(method.getReturnType(), proxy, method.getName(), args);
                    }
                });
    }

    /**
     * Gives proxies identity-based equals and hashCode and the mixer's name as toString; other
     * methods get false or zero for boolean, int, long and float results, and null otherwise,
     * which also serves void methods.
     */
    private static Object nothing(Class<?> type, Object proxy, String name, Object[] args) {
        if (name.equals("equals")) return proxy == args[0];
        if (name.equals("hashCode")) return System.identityHashCode(proxy);
        if (name.equals("toString")) return INFO.getName();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
