/*
 * Stores each stock's trades in its own gzip-compressed file with the .tik extension, in a
 * "trades" folder under the data path. Each trade is written as three primitives in a fixed order:
 * time in milliseconds, price and volume. Files are expected to be in time order. A per-stock
 * read/write lock from the shared registry lets readers share a file while writers get sole
 * access. Every reader streams the file until readTrade returns null. Appending rebuilds the whole
 * file with a recent window of stored trades followed by the new ones.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stockage des ticks
 */
public class TradeStore extends TickFileStore
{
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	private static final TradeStore INSTANCE = new TradeStore();
	/**
	 * Gives one read/write lock per stock, so work on different stocks never blocks.
	 */
	private final LockRegistry locks = new LockRegistry();
	
	private TradeStore()
	{
	}
	
	public static TradeStore getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	protected String getExtension()
	{
		return ".tik";
	}
	
	@Override
	protected File getDirectory()
	{
		return new File(ContexteBourse.getDataPath(), "trades");
	}
	
	/**
	 * Enregistrer les transactions
	 */
	public void saveTrades(Stock stock, List<Trade> trades)
	{
		if (trades.isEmpty())
		{
			return;
		}
		Lock lock = locks.lockFor(stock).writeLock();
		try
		{
			lock.lock();
			File tradeFile = fileFor(stock);
			if (tradeFile.exists() && tradeFile.length() > 0)
			{
				try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tradeFile))))
				{
					
					for (Trade trade : trades)
					{
						writeTrade(out, trade);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				createTradeFile(stock, trades);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Ajouter les nouvelles transactions du jour
	 */
	public void appendTrades(Stock stock, List<Trade> list)
	{
		if (list.isEmpty())
		{
			return;
		}
		Lock lock = locks.lockFor(stock).writeLock();
		try
		{
			lock.lock();
			Date firstTimeToSave = list.get(0).getDate();
			Date lastTimeStored = list.get(list.size() - 1).getDate();
			// rollDateBack is given a copy, so the last trade's own Date object is not changed.
			Date oldestTimeAllowed = new Date(lastTimeStored.getTime());
			TradingCalendar.rollDateBack(stock, oldestTimeAllowed, 5);
			
			// Eviter d'enregistrer des transactions plus anciennes que 5 jours par rapport à la dernière transaction en date
			if (firstTimeToSave.before(oldestTimeAllowed))
			{
				// Removing an item shifts the rest left, and i-- keeps the same index for the next
				// check. Example: with t1 < t2 < cutoff <= t3, t1 and t2 are removed and the loop
				// stops at t3.
				for (int i = 0; i < list.size(); i++)
				{
					Trade tick = list.get(i);
					if (tick.getDate().before(oldestTimeAllowed))
					{
						list.remove(tick);
						i--;
					}
					else if (!tick.getDate().before(oldestTimeAllowed))
					{
						break;
					}
				}
			}
			
			File tradeFile = fileFor(stock);
			if (tradeFile.exists() && tradeFile.length() > 0)
			{
				// Charger les dernières transactions
				List<Trade> tradesToKeep = new ArrayList<>();
				try (FileInputStream fileIn = new FileInputStream(tradeFile))
				{
					ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(fileIn));
					Trade trade;
					while ((trade = readTrade(in)) != null)
					{
						// Keeps stored trades after the cutoff and strictly before the first new
						// trade. Stored trades at or after firstTimeToSave are dropped because the
						// new list replaces them, and a trade exactly at the cutoff is dropped
						// too.
						if (trade.getDate().before(firstTimeToSave) && trade.getDate().after(oldestTimeAllowed))
						{
							tradesToKeep.add(trade);
						}
					}
					tradesToKeep.addAll(list);
					
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Impossible d'écrire les transactions de la valeur " + stock, e);
					// If the read fails the method returns before rewriting, so the file stays as
					// it was; the finally block still releases the lock.
					return;
				}
				
				// Réécrire le fichier complet
				writeTradeFile(tradeFile, tradesToKeep);
			}
			else
			{
				createTradeFile(stock, list);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Obtenir les transactions enregistrées pour cette valeurs à partir d'une certaine date
	 */
	public List<Trade> loadTradesFrom(Stock stock, List<Trade> result, Date date)
	{
		File tradeFile = fileFor(stock);
		Lock lock = locks.lockFor(stock).readLock();
		try
		{
			lock.lock();
			if (tradeFile.exists())
			{
				try (FileInputStream fileIn = new FileInputStream(tradeFile))
				{
					ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(fileIn));
					Trade trade;
					while ((trade = readTrade(in)) != null)
					{
						if (!trade.getDate().before(date))
						{
							result.add(trade);
						}
					}
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Impossible de lire les transactions de la valeur " + stock, e);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
		return result;
	}
	
	/**
	 * The range is half-open: start is included and end is excluded. Reading stops at the first
	 * trade at or after end, which relies on the file being in time order.
	 */
	public List<Trade> loadTradesBetween(Stock stock, Date start, Date end)
	{
		List<Trade> result = new ArrayList<>();
		Lock lock = locks.lockFor(stock).readLock();
		try
		{
			lock.lock();
			File tradeFile = fileFor(stock);
			if (tradeFile.exists() && tradeFile.length() > 0)
			{
				try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(tradeFile))))
				{
					Trade trade;
					while ((trade = readTrade(in)) != null)
					{
						if (!trade.getDate().before(start) && trade.getDate().before(end))
						{
							result.add(trade);
						}
						else if (!trade.getDate().before(end))
						{
							break;
						}
					}
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Impossible de lire les transactions de la valeur " + stock, e);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
		
		return result;
	}
	
	/**
	 * Scans the whole file to reach the final trade. It takes no lock itself, so the caller must
	 * hold the stock's lock.
	 */
	private Trade readLastTrade(Stock stock)
	{
		File tradeFile = fileFor(stock);
		Trade last = null;
		if (tradeFile.exists() && tradeFile.length() > 0)
		{
			try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(tradeFile))))
			{
				Trade trade;
				while ((trade = readTrade(in)) != null)
				{
					last = trade;
				}
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, "Impossible de lire les transactions de la valeur " + stock, e);
			}
		}
		return last;
	}
	
	/**
	 * Returns null when the file is missing or empty, or when no trade could be read.
	 */
	public Date getLastTradeDate(Stock stock)
	{
		Date result = null;
		
		Lock lock = locks.lockFor(stock).readLock();
		try
		{
			lock.lock();
			Trade trade = readLastTrade(stock);
			if (trade == null)
			{
				return null;
			}
			result = trade.getDate();
		}
		finally
		{
			lock.unlock();
		}
		
		return result;
	}
	
	private void writeTradeFile(File tradeFile, List<Trade> tradesToKeep)
	{
		// An empty list deletes the file rather than leaving a file with no trades in it.
		if (tradesToKeep.isEmpty())
		{
			// Cas particulier : supprimer le fichier vide
			tradeFile.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tradeFile))))
		{
			for (Trade trade : tradesToKeep)
			{
				writeTrade(out, trade);
			}
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Impossible de réécrire le fichier " + tradeFile, e);
		}
	}
	
	private void createTradeFile(Stock stock, List<Trade> ticks)
	{
		File tradeFile = fileFor(stock);
		// Creates the trades folder on first use so the file can be opened.
		if (!tradeFile.getParentFile().exists())
		{
			tradeFile.getParentFile().mkdirs();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tradeFile))))
		{
			for (Trade trade : ticks)
			{
				writeTrade(out, trade);
			}
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Impossible de créer le fichier " + tradeFile, e);
		}
	}
	
	/**
	 * Any IOException, including the EOFException at the end of the stream, ends reading by
	 * returning null, so a damaged tail just ends the sequence. The stock field of each trade is
	 * null, and the field order must match writeTrade.
	 */
	private Trade readTrade(ObjectInputStream in)
	{
		try
		{
			return new Trade(null, new Date(in.readLong()), in.readDouble(), in.readLong());
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * Writes 24 bytes of data per trade (two longs and a double). A write error is logged and the
	 * remaining trades are still attempted.
	 */
	private void writeTrade(ObjectOutputStream out, Trade trade)
	{
		try
		{
			out.writeLong(trade.getDate().getTime());
			out.writeDouble(trade.getCours());
			out.writeLong(trade.getVolume());
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
	}
	
}
