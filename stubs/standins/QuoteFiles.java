/*
 * Stand-in for the quote and trade servers' data: reads the CSV quote and trade files of the web
 * stand-in's folder and encodes them in the formats the program's providers read (GarveRel gzip
 * records, ASQ1 chunks, ABC Bourse packed records, GarveRel trades).
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

final class QuoteFiles {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    /** One line of a quote file: a day's quote (intraday false) or a one-minute bar, at a UTC time. */
    static final class Bar {
        long time;
        boolean intraday;
        double open, high, low, close, volume;
    }

    private final Path folder;

    QuoteFiles(Path folder) {
        this.folder = folder;
    }

    /** The lines of the first of quotes/&lt;key&gt;.csv or trades/&lt;key&gt;.csv that exists, null if none. */
    private List<String[]> lines(String kind, String... keys) throws IOException {
        for (String key : keys) {
            if (key == null || key.isEmpty() || key.contains("/") || key.contains("\\") || key.startsWith("."))
                continue;
            Path file = folder.resolve(kind).resolve(key + ".csv");
            if (Files.isRegularFile(file)) {
                List<String[]> lines = new ArrayList<>();
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
                    if (!line.isBlank() && Character.isDigit(line.trim().charAt(0)))
                        lines.add(line.trim().split("\\s*[,;]\\s*"));
                return lines;
            }
        }
        return null;
    }

    /** Date-times as "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss", in UTC. */
    private static long utc(String text) {
        String[] parts = text.split("[ T]");
        LocalDate day = LocalDate.parse(parts[0]);
        LocalTime time = parts.length > 1 ? LocalTime.parse(parts[1]) : LocalTime.MIDNIGHT;
        return LocalDateTime.of(day, time).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The bars of a stock, null when no file holds it. */
    List<Bar> bars(String... keys) throws IOException {
        List<String[]> lines = lines("quotes", keys);
        if (lines == null)
            return null;
        List<Bar> bars = new ArrayList<>();
        for (String[] line : lines) {
            Bar bar = new Bar();
            bar.time = utc(line[0]);
            bar.intraday = line[0].length() > 10;
            bar.open = Double.parseDouble(line[1]);
            bar.high = Double.parseDouble(line[2]);
            bar.low = Double.parseDouble(line[3]);
            bar.close = Double.parseDouble(line[4]);
            bar.volume = line.length > 5 ? Double.parseDouble(line[5]) : 0;
            bars.add(bar);
        }
        bars.sort((a, b) -> Long.compare(a.time, b.time));
        return bars;
    }

    /** Bars of one kind whose UTC day lies from start to end (yyyyMMdd, both included). */
    static List<Bar> between(List<Bar> bars, boolean intraday, String start, String end) {
        long from = LocalDate.parse(start, DAY).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long to = LocalDate.parse(end, DAY).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        List<Bar> kept = new ArrayList<>();
        for (Bar bar : bars)
            if (bar.intraday == intraday && bar.time >= from && bar.time < to)
                kept.add(bar);
        return kept;
    }

    /** GarveRel quotes: gzip of big-endian records date, volume, open, high, low, close. */
    static byte[] garveRel(List<Bar> bars) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            writeRecords(out, bars);
        }
        return bytes.toByteArray();
    }

    private static void writeRecords(DataOutputStream out, List<Bar> bars) throws IOException {
        for (Bar bar : bars) {
            out.writeLong(bar.time);
            out.writeLong((long) bar.volume);
            out.writeDouble(bar.open);
            out.writeDouble(bar.high);
            out.writeDouble(bar.low);
            out.writeDouble(bar.close);
        }
    }

    /** Tick-file stream: one chunk, its size, the ASQ1 header (gzip, dates in ms), then the records. */
    static byte[] tickFile(List<Bar> bars) throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(records))) {
            writeRecords(out, bars);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(32 + records.size());
        out.write("ASQ1".getBytes(StandardCharsets.ISO_8859_1));
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(0);
        out.write(new byte[22]);
        records.writeTo(out);
        return bytes.toByteArray();
    }

    /** GarveRel trades of one UTC day (yyyyMMdd): gzip of records date, volume, price; null if none held. */
    byte[] trades(String date, String... keys) throws IOException {
        List<String[]> lines = lines("trades", keys);
        if (lines == null)
            return null;
        long from = LocalDate.parse(date, DAY).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            for (String[] line : lines) {
                long time = utc(line[0]);
                if (time >= from && time < from + 86400000L) {
                    out.writeLong(time);
                    out.writeLong(Long.parseLong(line[2]));
                    out.writeDouble(Double.parseDouble(line[1]));
                }
            }
        }
        return bytes.toByteArray();
    }

    /** ABC Bourse: the 5-byte header, then a zlib stream of the packed records of each symbol. */
    static final class AbcStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DeflaterOutputStream out;

        AbcStream() {
            bytes.writeBytes(new byte[] { (byte) 0xFC, 0x11, 0x15, 0x52, 0x01 });
            out = new DeflaterOutputStream(bytes);
        }

        /** A day's record (symbol null outside market mode), or a minute's record of the Paris session. */
        void write(String symbol, Bar bar) throws IOException {
            if (symbol != null) {
                byte[] text = symbol.getBytes(StandardCharsets.ISO_8859_1);
                out.write(new byte[] { (byte) text.length, (byte) (text.length >> 8) });
                out.write(text);
            }
            long[] prices = { thousandths(bar.open), thousandths(bar.low), thousandths(bar.high), thousandths(bar.close) };
            boolean longPrices = false;
            for (long price : prices)
                longPrices |= price > 0xFFFF;
            long volume = (long) bar.volume;
            boolean longVolume = volume > 0xFFFF;
            int flags = (longPrices ? 0x40 : 0) | (longVolume ? 0x20 : 0);
            if (bar.intraday) {
                ZonedDateTime time = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(bar.time), PARIS);
                int minutes = time.getHour() * 60 + time.getMinute() - 9 * 60;
                out.write(new byte[] { (byte) (flags | (minutes >> 8) & 0x1F), (byte) minutes });
            } else {
                long days = bar.time / 86400000L + 14610;
                out.write(new byte[] { (byte) (0x80 | flags | (days >> 24) & 0x1F), (byte) (days >> 16), (byte) (days >> 8), (byte) days });
            }
            for (long price : prices)
                number(price, longPrices);
            number(volume, longVolume);
        }

        private static long thousandths(double price) {
            return Math.round(price * 1000);
        }

        private void number(long value, boolean wide) throws IOException {
            out.write(new byte[] { (byte) value, (byte) (value >> 8) });
            if (wide)
                out.write(new byte[] { (byte) (value >> 16), (byte) (value >> 24) });
        }

        byte[] finish() throws IOException {
            out.close();
            return bytes.toByteArray();
        }
    }

    /**
     * The Paris day of an ABC Bourse intraday offset: 0 is the latest session (weekends and before
     * 8:30 give the weekday before), each further offset one weekday earlier.
     */
    static LocalDate abcSessionDay(int offset) {
        ZonedDateTime now = ZonedDateTime.now(PARIS);
        LocalDate day = now.toLocalDate();
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY)
            day = day.minusDays(1);
        else if (day.getDayOfWeek() == DayOfWeek.SUNDAY)
            day = day.minusDays(2);
        else if (now.toLocalTime().isBefore(LocalTime.of(8, 30)))
            day = day.minusDays(day.getDayOfWeek() == DayOfWeek.MONDAY ? 3 : 1);
        for (int i = 0; i < offset; i++)
            day = day.minusDays(day.getDayOfWeek() == DayOfWeek.MONDAY ? 3 : 1);
        return day;
    }

    static boolean onParisDay(Bar bar, LocalDate day) {
        return bar.intraday && ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(bar.time), PARIS).toLocalDate().equals(day);
    }
}
