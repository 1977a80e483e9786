package com.garverel.axialfinance.commons;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Encapsulates a file in compressed format. A text file can be read or written with this object
 * without any manual I/O configuration, since the format is known in advance.
 */
public class CompressedTextFile
{
	private final File file;
	
	public CompressedTextFile (File file)
	{
		this.file = file;
	}

	/**
	 * Writes a text into the file in compressed format.
	 * @param text the text to write
	 * @throws IOException if an error occurs
	 */
	public void writeText (String text) throws IOException
	{
		// Each line is written as a separate serialized String inside a gzip stream; line
		// terminators are dropped, and readText adds the platform line separator back.
		try (ObjectOutputStream s = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
			BufferedReader reader = new BufferedReader(new StringReader(text))) {
			// chaque ligne est écrite comme un objet
			for (Iterator<String> lines = reader.lines().iterator(); lines.hasNext();) {
				s.writeObject(lines.next());
			}
		}
	}
	
	/**
	 * Reads a text file in compressed format.
	 * @return the text content of the file
	 * @throws IOException if an error occurs
	 */
	public String readText () throws IOException
	{
		StringWriter sw = new StringWriter();
		PrintWriter result = new PrintWriter(sw);	
		
		// Only String classes may be deserialized; any other class or a proxy throws
		// InvalidClassException, which ends the read.
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				// le fichier ne contient que des lignes de texte
				@Override
				protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected type");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass (String[] interfaces) throws IOException, ClassNotFoundException
				{
					throw new InvalidClassException("proxy", "unexpected type");
				}
			}) {
			// The end of the stream is only detected through an exception, so a truncated or
			// corrupt file returns the lines read so far without any error.
			try {
				while (true) result.println(in.readObject());
			} catch (Exception e) {
				// la lecture s'arrête à la fin du flux ou à la première erreur
			}
		}
		return sw.toString();
	}
}
