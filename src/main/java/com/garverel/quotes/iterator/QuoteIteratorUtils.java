package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;
import com.garverel.quotes.repository.QuoteWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QuoteIteratorUtils {

	/**
	 * Shared instance that is always empty.
	 */
	public static final QuoteIterator EMPTY_ITERATOR = new CollectionQuoteIterator(
			Collections.<Quote> emptyList());

	/**
	 * Copie dans un QuoteWriter les données d'un QuoteIterator.
	 * 
	 * @param iterator
	 *            le QuoteIterator à lire
	 * @param writer
	 *            le QuoteWriter où placer les résultats
	 * @return Retourne <code>true</code> si des cours ont été récupérés.
	 * @throws IOException
	 */
	public static boolean copy(QuoteIterator iterator, QuoteWriter writer)
			throws IOException {
		// Stays true unless at least one quote was written.
		boolean empty = true;
		// A null iterator counts as empty and writes nothing.
		if (iterator != null) {
			Quote value = null;
			while ((value = iterator.nextQuote()) != null) {
				writer.write(value);
				empty = false;
			}
		}
		return !empty;
	}

	/**
	 * Copie dans une collection les données d'un QuoteIterator.
	 * 
	 * @param iterator
	 *            le QuoteIterator à lire
	 * @param list
	 *            la liste où placer les résultats
	 * @throws IOException
	 */
	public static void copy(QuoteIterator iterator, Collection<? super Quote> list)
			throws IOException {
		// A null iterator adds nothing to the list.
		if (iterator != null) {
			Quote value = null;
			while ((value = iterator.nextQuote()) != null) {
				list.add(value);
			}
		}
	}

	public static List<Quote> toList(QuoteIterator iterator) throws IOException {
		List<Quote> list = new ArrayList<Quote>();
		copy(iterator, list);
		return list;
	}

	/**
	 * Prints every remaining quote; the iterator must not be null.
	 */
	public static void dump(QuoteIterator iterator) throws IOException {
		Quote quote;
		while ((quote = iterator.nextQuote()) != null) {
			System.out.println(quote);
		}
	}
}
