/*
 * Reads a JNLP document with SAX and builds a JNLPDescriptor from it. Files and URLs both go to
 * one private parse method, which sets up a fresh handler for each call. The handler takes
 * attributes when an element opens and collected text for title and vendor when it closes. A
 * resources element opens a new group, and later property, jar, nativelib and java entries are
 * attached to it. Fatal parse errors are thrown by the inherited DefaultHandler, while recoverable
 * ones are only printed.
 */
package com.garverel.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JNLPParser {

	public JNLPDescriptor parse(File file) throws Exception {
		// The stream stays open for the whole parse and is closed afterwards, even if the parse
		// fails.
		try (InputStream in = new FileInputStream(file)) {
			return parse(new InputSource(in));
		}
	}

	public JNLPDescriptor parse(URL url) throws Exception {
		// Giving the system id lets the parser open the URL itself.
		return parse(new InputSource(url.toString()));
	}

	private JNLPDescriptor parse(InputSource source) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// Every external entity is resolved to the bundled JNLP DTD
		reader.setEntityResolver(new EntityResolver() {
			@Override
            public InputSource resolveEntity (String publicId, String systemId) throws IOException {
                // The DTD is read with a fixed ISO-8859-1 reader, so any encoding it declares is
                // not used.
                return new InputSource(new InputStreamReader(getClass().getResourceAsStream("/JNLP-6.0.dtd"), "ISO-8859-1"));
            }
			
		});

		JNLPDefaultHandler handler = new JNLPDefaultHandler();
		reader.setContentHandler(handler);
		reader.setDTDHandler(handler);
		reader.setErrorHandler(handler);
		reader.parse(source);
		return handler.getDescriptor();
	}

	private static class JNLPDefaultHandler extends DefaultHandler {

		private JNLPDescriptor descriptor = new JNLPDescriptor();
		/**
		 * This is the group opened last; it stays current after its end tag until the next
		 * resources element replaces it.
		 */
		private JNLPResources resources;

		/**
		 * Emptied at every start and end tag, so it holds only the text since the last tag;
		 * <title>My App</title> yields "My App".
		 */
		private StringBuffer buffer = new StringBuffer();

		public JNLPDescriptor getDescriptor() {
			return descriptor;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			buffer.setLength(0);

			if ("jnlp".equals(qName)) {
				descriptor.setCodebase(attributes.getValue("codebase"));
				descriptor.setHref(attributes.getValue("href"));
			} else if ("resources".equals(qName)) {
				resources = new JNLPResources();
				if (attributes.getValue("os") != null) {
					// Values are split on single spaces, so os="Windows Linux" gives two prefixes.
					resources.setOperatingSystems(attributes.getValue("os").split(" "));
				}
				if (attributes.getValue("arch") != null) {
					resources.setArchitectures(attributes.getValue("arch").split(" "));
				}
				descriptor.addResources(resources);
			} else if ("application-desc".equals(qName)) {
				descriptor.setMainClass(attributes.getValue("main-class"));
			} else if ("homepage".equals(qName)) {
				descriptor.setHomepage(attributes.getValue("href"));
			} else if ("property".equals(qName)) {
				resources.getProperties().setProperty(attributes.getValue("name"), attributes.getValue("value"));
			} else if ("nativelib".equals(qName)) {
				JNLPResource resource = new JNLPResource();
				resource.setHref(attributes.getValue("href"));
				resource.setVersion(attributes.getValue("version"));
				resource.setType(JNLPResource.Type.NATIVELIB);
				resources.getResources().add(resource);
			} else if ("jar".equals(qName)) {
				JNLPResource resource = new JNLPResource();
				resource.setHref(attributes.getValue("href"));
				resource.setVersion(attributes.getValue("version"));
				resource.setType(JNLPResource.Type.JAR);
				// Main is set only when the attribute is exactly "true".
				resource.setMain("true".equals(attributes.getValue("main")));
				resources.getResources().add(resource);
			} else if ("j2se".equals(qName) || "java".equals(qName)) {
				JNLPResource resource = new JNLPResource();
				resource.setHref(attributes.getValue("href"));
				resource.setVersion(attributes.getValue("version"));
				resource.setType(JNLPResource.Type.JRE);
				resources.getResources().add(resource);
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("title".equals(qName)) {
				descriptor.setTitle(buffer.toString());
			} else if ("vendor".equals(qName)) {
				descriptor.setVendor(buffer.toString());
			}
			if (buffer != null) {
				buffer.setLength(0);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (this.buffer != null) {
				this.buffer.append(ch, start, length);
			}
		}

		@Override
		public void error(SAXParseException e) {
			e.printStackTrace();
		}
	}

}
