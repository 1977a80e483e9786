/*
 * Stores broker fee schedules as small XML files, one per schedule, named "broker-<name>.xml" in a
 * props_var folder under the exchange data path. save writes each field as a child element by
 * hand. load and loadAll read files back through a SAX handler that fills a FeeSchedule element by
 * element. loadAll returns the readable schedules sorted by name and falls back to a built-in
 * two-tier example when it finds none; load uses the same example when the named file is missing.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.axialfinance.portfolios.commons.Thresholds;
import com.garverel.commun.i18n.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BrokerFeesStore
{
	private File cormRoot = new File(ContexteBourse.getDataPath(), "props_var");
	
	/**
	 * Both the directory filter and the name-to-file mapping use this prefix, so a schedule named
	 * "X" lives in broker-X.xml.
	 */
	private String mainName = "broker-";
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	public List<FeeSchedule> loadAll()
	{
		List<FeeSchedule> aCR = new ArrayList<>();
		
		if(cormRoot.isDirectory())
		{
			for(File file : cormRoot.listFiles())
			{
				String fileName = file.getName();
				
				// Files without both the prefix and the .xml suffix are ignored.
				if(fileName.startsWith(mainName) && fileName.endsWith(".xml"))
				{
					try
					{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// the fee files carry no DOCTYPE; refusing one keeps external entities out
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						SAXParser parser = factory.newSAXParser();
						// The handler holds per-file state, so each file needs its own handler;
						// sharing one would merge fields from several files into a single
						// schedule.
						BrokerFeesHandler handler = new BrokerFeesHandler();
						parser.parse(file, handler);
						aCR.add(handler.getFees());
					}
					catch(Exception ex)
					{
						// A file that fails to parse is logged and skipped, and the remaining
						// files still load.
						logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture des frais de courtage : "
								+ fileName, ex);
					}
				}
			}
		}
		
		// Names compare case-insensitively, so "alpha" sorts before "Beta"; a pair where either
		// name is blank compares as equal.
		aCR.sort((first, second) -> {
			if(StringUtils.isNotBlank(first.getName()) && StringUtils.isNotBlank(second.getName()))
			{
				return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
			}
			return 0;
		});
		
		// Callers get at least one schedule even with an empty or missing folder.
		if(aCR.isEmpty())
		{
			aCR.add(createDefaultFees());
		}
		
		return aCR;
	}
	
	public void save(FeeSchedule fee)
	{
		if(!cormRoot.exists())
		{
			// The folder is created on the first save, since loadAll and load only read it.
			cormRoot.mkdirs();
		}
		
		// An existing file for the same name is overwritten.
		File file = new File(cormRoot, mainName + fee.getName() + ".xml");
		
		// Closing the stream in try-with-resources flushes the buffer, so the file is complete
		// only once this block exits.
		try(PrintStream out = new PrintStream(new BufferedOutputStream(
				new FileOutputStream(file)), true, "UTF-8"))
		{
			out.println("<?xml version='1.0'?>");
			
			out.println("<brokerfees>");
			
			// Only the name is escaped. Numbers go through string concatenation, which writes them
			// in a form Double.parseDouble reads back; for example 20.0 becomes "20.0".
			out.println("  <nom>" + StringEscapeUtils.escapeXml(fee.getName()) + "</nom>");
			out.println("  <nbtr>" + fee.getTierCount() + "</nbtr>");
			out.println("  <tva>" + fee.getSurchargePercent() + "</tva>");
			// Booleans are written as 1 or 0, and the reader treats only "1" as true.
			out.println("  <ht>" + (fee.isSurchargeEnabled() ? "1" : "0") + "</ht>");
			
			// Five tier blocks are written whatever the tier count. numero comes first in each
			// block because the reader creates the tier when it sees numero.
			for(int i = 1; i <= 5; i++)
			{
				Thresholds line = fee.getTier(i);
				
				out.println("  <tranche>");
				
				out.println("    <numero>" + line.getId() + "</numero>");
				out.println("    <active>" + (line.isActive() ? "1" : "0") + "</active>");
				out.println("    <pcon>" + (line.isEnabled() ? "1" : "0") + "</pcon>");
				out.println("    <pourcent>" + line.getMinimumValue() + "</pourcent>");
				out.println("    <montant>" + line.getMaximum() + "</montant>");
				out.println("    <low>" + line.getThreshold() + "</low>");
				out.println("    <high>" + line.getMinimum() + "</high>");
				out.println("    <min>" + line.getTarget() + "</min>");
				out.println("    <max>" + line.getCeiling() + "</max>");
				
				out.println("  </tranche>");
			}
			
			out.println("</brokerfees>");
		}
		catch(Exception ex)
		{
			// The error is only logged, so the caller is not told that the save failed.
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement des frais de courtage : "
					+ fee.getName(), ex);
		}
	}

	private static class BrokerFeesHandler extends DefaultHandler
	{
		/**
		 * The name stays null until a nom element is read.
		 */
		private FeeSchedule fees = new FeeSchedule(null);
		
		private StringBuilder text;
		
		private Thresholds currentTranche;
		
		public FeeSchedule getFees()
		{
			return fees;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) 
		{
			// The buffer is reset at each element start, so at an end tag it holds only the text
			// of that element. Characters seen before the first start are dropped because text is
			// still null.
			text = new StringBuilder();
		}

	    @Override
	    public void endElement(String uri, String localName, String qName) 
	    {
	    	// Dispatch uses the raw qName. Container tags such as brokerfees and tranche match no
	    	// branch and change nothing.
	    	if("nom".equals(qName))
	    	{
	    		fees.setName(text.toString());
	    	}
	    	else if("nbtr".equals(qName))
	    	{
	    		fees.setTierCount(Integer.parseInt(text.toString()));
	    	}
	    	else if("tva".equals(qName))
	    	{
	    		fees.setSurchargePercent(Double.parseDouble(text.toString()));
	    	}
	    	else if("ht".equals(qName))
	    	{
	    		fees.setSurchargeEnabled("1".equals(text.toString()));
	    	}
	    	else if("numero".equals(qName))
	    	{
	    		// Each numero starts a new tier and registers it at once. The tier fields that
	    		// follow go to that tier, so a tier field that appears before any numero throws a
	    		// NullPointerException, which the calling method catches and logs.
	    		currentTranche = new Thresholds(Integer.parseInt(text.toString()));
	    		fees.setTier(currentTranche);
	    	}
	    	else if("active".equals(qName))
	    	{
	    		currentTranche.setActive("1".equals(text.toString()));
	    	}
	    	else if("pcon".equals(qName))
	    	{
	    		currentTranche.setEnabled("1".equals(text.toString()));
	    	}
	    	else if("pourcent".equals(qName))
	    	{
	    		currentTranche.setMinimum(Double.parseDouble(text.toString()));
	    	}
	    	else if("montant".equals(qName))
	    	{
	    		currentTranche.setMaximum(Double.parseDouble(text.toString()));
	    	}
	    	else if("low".equals(qName))
	    	{
	    		currentTranche.setThreshold(Double.parseDouble(text.toString()));
	    	}
	    	else if("high".equals(qName))
	    	{
	    		currentTranche.setLimit(Double.parseDouble(text.toString()));
	    	}
	    	else if("min".equals(qName))
	    	{
	    		currentTranche.setTarget(Double.parseDouble(text.toString()));
	    	}
	    	else if("max".equals(qName))
	    	{
	    		currentTranche.setCeiling(Double.parseDouble(text.toString()));
	    	}
	    	
	    	if(text != null)
	    	{
	    		text.setLength(0);
	    	}
	    }

	    @Override
	    public void characters(char[] ch, int start, int length) 
	    {
	    	if(text != null)
	    	{
	    		text.append(ch, start, length);
	    	}
	    }
	}

	public FeeSchedule load(String nomCC)
	{
		FeeSchedule fee = null;
		
		File file = new File(cormRoot, mainName + nomCC + ".xml");
		
		// A missing file yields the default example, whereas a file that fails to parse yields
		// null.
		if(!file.exists())
			return createDefaultFees();
		
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the fee files carry no DOCTYPE; refusing one keeps external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser parser = factory.newSAXParser();
			BrokerFeesHandler handler = new BrokerFeesHandler();
			parser.parse(file, handler);
			fee = handler.getFees();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture des frais de courtage : " 
					+ nomCC, ex);
		}
		
		return fee;
	}

	public void delete(String nomCC) 
	{
		try
		{
			// File.delete returns false rather than throwing when the file is absent, so deleting
			// an unknown name does nothing.
			new File(cormRoot, mainName + nomCC + ".xml").delete();
		}
	    catch(Exception ex)
	    {
	    	logger.log(Level.SEVERE, ex.getMessage(), ex);
	    }
	}
	
	public FeeSchedule createDefaultFees()
	{
		// Builds the fallback example. It has two tiers and a surcharge enabled at 20.0. Tier 1
		// runs up to 10000 with 0.35, and tier 2 runs from 10000 to Thresholds.UNLIMITED with 0.2.
		// Both tiers are active and enabled.
		FeeSchedule fee = new FeeSchedule(Messages.getLocalizedString("word.example"));
		
		fee.setTierCount(2);
		fee.setSurchargeEnabled(true);
		fee.setSurchargePercent(20.0);
		
		Thresholds tranche1 = new Thresholds(1);

		tranche1.setLimit(10000.0);
		tranche1.setActive(true);
		tranche1.setEnabled(true);
		tranche1.setMinimum(0.35);

		fee.setTier(tranche1);
		
		Thresholds tranche2 = new Thresholds(2);

		tranche2.setThreshold(10000.0);
		tranche2.setLimit(Thresholds.UNLIMITED);
		tranche2.setActive(true);
		tranche2.setEnabled(true);
		tranche2.setMinimum(0.2);

		fee.setTier(tranche2);
		
		return fee;
	}
}
