/*
 * Reads the broker list bundled on the classpath as fichiers/broker.txt when constructed and saves
 * each line through the persistence layer. A missing resource makes the stream call fail inside
 * the try, so it is logged as a warning and the constructor still finishes normally. A bad line is
 * logged and skipped without stopping the lines after it.
 */
package com.garverel.broker;

import com.garverel.axialfinance.persistence.BrokerDao;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public class BrokerFileLoader
{
	private Logger logger = Logger.getLogger( getClass().getName() );

	public BrokerFileLoader()
	{
		loadBrokers( findResource("broker.txt") );
	}
	
	private URL findResource( String name )
	{
		URL resource = getClass().getClassLoader().getResource( "fichiers/" + name );
		if( resource == null )
		{
			logger.warning( "Impossible de trouver la ressource "+name );
		}
		return resource;
	}

	private void loadBrokers( URL resource )
	{
		try( InputStream is = resource.openStream() )
		{
			LineIterator it = IOUtils.lineIterator(is, "ISO-8859-1");
			while( it.hasNext() )
			{
				parseBrokerLine( it.nextLine() );
			}
		}
		catch( Exception e )
		{
			logger.log( Level.WARNING, e.getMessage(), e );
		}
	}
	
	
	/**
	 * Parser une ligne séparée par des points-virgules
	 * @param line
	 */
	private void parseBrokerLine( String line )
	{
		try
		{
			// The -1 limit keeps trailing empty fields, so 7;Alpha; yields an empty third token; a
			// line with fewer than three fields or a non-numeric first field throws and is caught
			// below.
			String[] tokens = line.split( ";", -1 );
			int localBrokerFileIdentifier = Integer.parseInt( tokens[0] );
			String name = tokens[1];
			String lei = tokens[2];
			new BrokerDao().saveBroker( localBrokerFileIdentifier, name, lei );
		}
		catch( Exception e )
		{
			logger.info("Impossible lire broker dans fichier : "+line );
		}
	}

}
