/*
 * Reads the meta-index list from a classpath XML resource with a SAX parser and returns it sorted
 * by id, highest first. A missing resource or any failure while reading is logged as a warning and
 * yields an empty list instead of an exception.
 */
package com.garverel.axialfinance.graphiques.forex;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Met a dispositon la liste des indices à partir du fichier xml.
 **/
public class MetaIndexLoader
{
	private Logger logger=Logger.getLogger(getClass().getName());

	public List<MetaIndex> loadAll()
	{
		List<MetaIndex> metaIndices = new ArrayList<MetaIndex>();
		URL url = MetaIndexLoader.class.getResource("/forex.indices/meta.indices.xml");
		if (url != null)
		{
			try
			{
				// If parsing throws, metaIndices keeps the empty list created above.
				metaIndices=parseFile(url);
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, "Impossible lire meta.indices", ex);
			}
		}
		else
		{
			logger.warning("Fichier meta.indices inconnu des ressources");
		}
		// Pour mettre la liste par ordre inverse
		
		metaIndices.sort(Comparator.comparing(MetaIndex::getId).reversed());
		
		return metaIndices;
	}

	private List<MetaIndex> parseFile(URL url) throws Exception
	{
		MetaIndexXmlHandler handler = new MetaIndexXmlHandler();
		InputStream is = url.openStream();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Pas de résolution des entités externes
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		// The parser drives the handler's callbacks, and the finished list is then taken from the
		// handler.
		saxParser.parse(is, handler);
		return handler.getMetaIndexes();
	}
}
