/*
 * Keeps a date-sorted set of bars in memory and reads or writes it as a binary file: a 32-byte
 * header, then fixed-layout records, optionally GZIP-compressed. The constructor loads an existing
 * file, reading an older GZIP-serialized layout for .int or .eod files that start with the GZIP
 * signature. add, remove and getTicks edit the set, and save writes it back. The fields
 * compressed, dateMode and timeRef are shared state: readHeader sets them before records are read,
 * and updateTimeRef recomputes timeRef before writing, since the date mode decides how each
 * record's date is encoded.
 */
package com.garverel.commons;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stocker une liste de ticks au format "ASQ1" et assurer la lecture/ecriture depuis/vers un fichier.
 * <p>
 * Le fichier doit être au format "ASQ1" :
 * <li>4 octets : la chaine "ASQ1".
 * <li>1 octet : type de compression = 0: aucune, 1: compressé en GZIP.
 * <li>1 octet : type de date = 0: milliseconds, 1: days, 2: intra.
 * <li>4 octets : date de reference en jours.
 * <li>22 octets : reservé à un usage futur.
 * <li>Toutes les données sont organisées à la suite sous forme de paquets contenant une structure "Tick" :
 * <li>[date (long en mode milliseconds, short sinon), long:volume, double:open, double:high, double:low, double:close].
 */
public class TickFile {

     // Identifiant du fichier : ASQ1
     public static final byte[] MAGIC_BYTES = "ASQ1".getBytes();
     // Nombre d'octets d'entête
     public static final int HEADER_SIZE = 32;
     // Nombre de millisecondes dans une minute
     private static final long ONE_MINUTE = 60 * 1000L;
     // Nombre de millisecondes dans une heure
     private static final long ONE_HOUR = ONE_MINUTE * 60;
     // Nombre de millisecondes dans une journée
     private static final long ONE_DAY = ONE_HOUR * 24;
     // Implémentation de la gestion des dates au format miliseconds.
     public static final byte DATE_MODE_MILLISECONDS = 0;
     // Implémentation de la gestion des dates au format day.
     public static final byte DATE_MODE_DAYS = 1;
     // Implémentation de la gestion des dates au format intra.
     public static final byte DATE_MODE_INTRA = 2;

     private File file;
     /**
      * Defaults for a new file; reading a header overwrites compressed and dateMode.
      */
     private boolean compressed = true;
     private byte dateMode = DATE_MODE_MILLISECONDS;
     /**
      * Ordered by Tick.compareTo, i.e. by date, so saving goes in date order and two bars with the
      * same date cannot coexist; updateTimeRef casts this field to TreeSet.
      */
     private Set<Tick> ticks = new TreeSet<Tick>();
     /**
      * Start of the reference day in epoch milliseconds, used only by intra mode; always a whole
      * number of days, since the header stores it as a day count.
      */
     private long timeRef;

     public TickFile(String filename) throws IOException {
          this(new File(filename));
     }

     /**
      * A missing file leaves an empty set with the default settings.
      */
     public TickFile(File file) throws IOException {
          this.file = file;
          if (file.exists()) {
               this.load();
          }
     }

     public boolean isCompressed() {
          return this.compressed;
     }

     public void setCompressed(boolean compressed) {
          this.compressed = compressed;
     }

     public byte getDateMode() {
          return this.dateMode;
     }

     public void setDateMode(byte dateMode) {
          if (dateMode != DATE_MODE_DAYS && dateMode != DATE_MODE_MILLISECONDS && dateMode != DATE_MODE_INTRA) {
               throw new IllegalArgumentException("Mode non valide pour les dates : " + dateMode);
          }
          this.dateMode = dateMode;
     }

     public File getFile() {
          return this.file;
     }

     public void load() throws IOException {
          InputStream in = null;
          // Both record loops end only when the stream runs out and throws EOFException, which is
          // caught here, so the ticks read so far stay in the set and a cut-off last record is
          // dropped.
          try {
               boolean legacy = this.isLegacy(this.file);
               in = new FileInputStream(this.file);
               if (legacy) {
                    this.loadLegacy(in);
               } else {
                    this.load(in);
               }
          } catch (EOFException e) {
               // Fin des données atteinte
          } finally {
               if (in != null) {
                    in.close();
               }
          }
     }

     /**
      * Only files named .int or .eod whose first two bytes match are legacy; a shorter file is
      * not, and any other file must start with the ASQ1 header.
      */
     private boolean isLegacy(File file) throws IOException {
          boolean legacy = false;
          if (file.getName().endsWith(".int") || file.getName().endsWith(".eod")) {
               FileInputStream in = new FileInputStream(file);
               try {
                    byte[] b = new byte[2];
                    // Signature GZIP
                    if (in.read(b) == 2 && b[0] == 31 && b[1] == (byte) 0x8b) {
                         legacy = true;
                    }
               } finally {
                    if (in != null) {
                         in.close();
                    }
               }
          }
          return legacy;
     }

     /**
      * The header is read uncompressed from the raw stream; only the records after it go through
      * GZIP when the header's compression byte is 1.
      */
     public void load(InputStream fin) throws IOException {
          this.ticks.clear();

          DataInputStream in = new DataInputStream(fin);
          this.readHeader(in);

          // DataInputStream does not buffer, so fin sits exactly after the 32 header bytes when
          // the buffer is added here.
          fin = new BufferedInputStream(fin);
          in = new DataInputStream(this.compressed ? new GZIPInputStream(fin) : fin);
          Tick tick;
          while ((tick = this.read(in)) != null) {
               this.ticks.add(tick);
          }
     }

     /**
      * Legacy records use the millisecond layout inside a Java object stream over GZIP; the loop
      * has no exit and ends by EOFException in load. Forcing compressed and millisecond mode means
      * a later save writes the ASQ1 format with those settings.
      */
     private void loadLegacy(final InputStream fin) throws IOException {
          this.ticks.clear();
          this.setCompressed(true);
          this.setDateMode(DATE_MODE_MILLISECONDS);
          ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream(fin)));
          Tick tick;
          while (true) {
               tick = new Tick();
               tick.setDate(new Date(in.readLong()));
               tick.setVolume(in.readLong());
               tick.setOpen(in.readDouble());
               tick.setHigh(in.readDouble());
               tick.setLow(in.readDouble());
               tick.setClose(in.readDouble());
               this.ticks.add(tick);
          }
     }

     public void save() throws IOException {
          // Create parent directories
          File directory = this.file.getParentFile();
          if (directory != null && !directory.exists()) {
               directory.mkdirs();
          }
          // Running the intra-mode check before the FileOutputStream is opened makes an
          // inconsistent set throw before the existing file is truncated.
          this.updateTimeRef();
          OutputStream out = null;
          try {
               out = new FileOutputStream(this.file);
               this.save(out);
          } finally {
               if (out != null) {
                    out.close();
               }
          }
     }

     /**
      * Closing out closes the whole chain, including the caller's stream, and for GZIP writes the
      * trailer.
      */
     public void save(OutputStream fout) throws IOException {
          DataOutputStream out = null;
          try {
               this.updateTimeRef();
               // The header goes out unbuffered and uncompressed so readers can parse it before
               // deciding on GZIP.
               this.writeHeader(new DataOutputStream(fout));

               fout = new BufferedOutputStream(fout);
               if (this.compressed) {
                    fout = new GZIPOutputStream(fout) {
                         {
                              // def is the protected Deflater of the GZIP stream; setting it in an
                              // instance initializer raises the compression level.
                              this.def.setLevel(Deflater.BEST_COMPRESSION);
                         }
                    };
               }

               out = new DataOutputStream(fout);
               for (Tick tick : this.ticks) {
                    this.write(out, tick);
               }

               out.flush();
          } finally {
               if (out != null) {
                    out.close();
               }
          }
     }

     /**
      * In intra mode every bar must fall on the same UTC day (epoch milliseconds divided by one
      * day), or a RuntimeException is thrown; timeRef becomes that day's midnight, e.g. day 1
      * gives 86,400,000. Other modes and an empty set leave it at 0.
      */
     private void updateTimeRef() {
          this.timeRef = 0;
          if (this.dateMode == DATE_MODE_INTRA && !this.ticks.isEmpty()) {
               Tick firstTick = ((TreeSet<Tick>) this.ticks).first();
               Tick lastTick = ((TreeSet<Tick>) this.ticks).last();
               int firstDay = this.getDays(firstTick.getDate());
               int lastDay = this.getDays(lastTick.getDate());
               if (firstDay != lastDay) {
                    throw new RuntimeException("L'intervalle de temps des ticks est incohérent avec le mode d'enregistrement des dates (INTRA)");
               }
               this.timeRef = firstDay * ONE_DAY;
          }
     }

     public void add(final Tick tick) {
          // A false return means a bar with the same date is already present; removing it and
          // adding again makes the new bar replace the old one.
          if (!this.ticks.add(tick)) {
               this.ticks.remove(tick);
               this.ticks.add(tick);
          }
     }

     public void remove(final Date from, final Date to) {
          Iterator<Tick> iterator = this.ticks.iterator();
          while (iterator.hasNext()) {
               Tick tick = iterator.next();
               // Both bounds are inclusive, to the millisecond.
               if (tick.getDate().getTime() >= from.getTime() && tick.getDate().getTime() <= to.getTime()) {
                    iterator.remove();
               }
          }
     }

     public int count() {
          return this.ticks.size();
     }

     public Collection<Tick> getTicks() {
          // Returns the live set, so changes through it alter what save writes.
          return this.ticks;
     }

     /**
      * Never returns null, so the caller's loop ends by EOFException. A record takes 48 bytes in
      * millisecond mode and 42 otherwise.
      */
     private Tick read(final DataInput in) throws IOException {
          Tick tick = new Tick();
          long time = 0;
          if (this.dateMode == DATE_MODE_MILLISECONDS) {
               time = in.readLong();
          } else if (this.dateMode == DATE_MODE_DAYS) {
               // An unsigned 16-bit day count from the epoch, so 0 to 65535 days.
               int days = in.readUnsignedShort();
               time = days * ONE_DAY;
          } else if (this.dateMode == DATE_MODE_INTRA) {
               int minutes = in.readUnsignedShort();
               // Minutes after timeRef, e.g. timeRef 86,400,000 and 570 minutes give 86,400,000 +
               // 34,200,000 ms, 09:30 UTC on day 1.
               time = this.timeRef + minutes * ONE_MINUTE;
          }
          tick.setDate(new Date(time));
          tick.setVolume(in.readLong());
          tick.setOpen(in.readDouble());
          tick.setHigh(in.readDouble());
          tick.setLow(in.readDouble());
          tick.setClose(in.readDouble());
          return tick;
     }

     private void write(final DataOutput out, final Tick tick) throws IOException {
          if (this.dateMode == DATE_MODE_MILLISECONDS) {
               out.writeLong(tick.getDate().getTime());
          } else if (this.dateMode == DATE_MODE_DAYS) {
               // writeShort keeps only the low 16 bits of the day count.
               out.writeShort(this.getDays(tick.getDate()));
          } else if (this.dateMode == DATE_MODE_INTRA) {
               long time = tick.getDate().getTime() - this.timeRef;
               // Integer division drops seconds and milliseconds, e.g. 09:30:45 is stored as 570
               // minutes and reads back as 09:30:00.
               int minutes = (int) (time / ONE_MINUTE);
               out.writeShort(minutes);
          }
          out.writeLong(tick.getVolume());
          out.writeDouble(tick.getOpen());
          out.writeDouble(tick.getHigh());
          out.writeDouble(tick.getLow());
          out.writeDouble(tick.getClose());
     }

     private void readHeader(final DataInput in) throws IOException {
          byte[] magic = new byte[MAGIC_BYTES.length];
          in.readFully(magic);
          if (!Arrays.equals(magic, MAGIC_BYTES)) {
               throw new IOException("Entete non valide : " + Arrays.toString(magic));
          }
          // Only a byte of exactly 1 means compressed.
          this.compressed = in.readByte() == 1;
          // setDateMode throws IllegalArgumentException for an unknown mode byte.
          this.setDateMode(in.readByte());
          this.timeRef = in.readInt() * ONE_DAY;
          // Skips the 22 reserved bytes: 32 minus 4 for the magic, 1 for compression, 1 for the
          // date mode and 4 for the day count.
          in.skipBytes(HEADER_SIZE - MAGIC_BYTES.length - 1 - 1 - 4);
     }

     private void writeHeader(final DataOutput out) throws IOException {
          out.write(MAGIC_BYTES);
          out.write(this.compressed ? 1 : 0);
          out.write(this.dateMode);
          out.writeInt((int) (this.timeRef / ONE_DAY));
          // The reserved bytes are written as zeros, bringing the header to exactly HEADER_SIZE.
          out.write(new byte[HEADER_SIZE - MAGIC_BYTES.length - 1 - 1 - 4]);
     }

     private int getDays(final Date date) {
          return (int) (date.getTime() / ONE_DAY);
     }
}
