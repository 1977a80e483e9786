/*
 * Delegates quote requests to a remote QuoteProvider reached through a Hessian proxy over AMQP.
 * The proxy is built once in the constructor from the given endpoint. Each call forwards the stock
 * and date range to the proxy and wraps the returned iterator in a StockQuoteIterator tied to the
 * requested stock.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.StockQuoteIterator;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.qpid.contrib.hessian.AMQPHessianProxyFactory;

public class AMQPHessianQuoteProvider implements QuoteProvider {

	private QuoteProvider provider;

	public AMQPHessianQuoteProvider(String endpoint) throws MalformedURLException {
		AMQPHessianProxyFactory factory = new AMQPHessianProxyFactory();
		// Read timeout for remote calls through the proxy, in milliseconds: 125 seconds.
		factory.setReadTimeout(125000);
		// Turns off sending collection type information when the Hessian serializer writes
		// arguments.
		factory.getSerializerFactory().setSendCollectionType(false);
		provider = (QuoteProvider)factory.create(QuoteProvider.class, endpoint);
	}

	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		// The caller's stock is handed to StockQuoteIterator along with the remote result, which
		// associates each quote with it.
		return new StockQuoteIterator(stock, provider.getEndOfDayQuotes(stock, debut, fin));
	}

	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return new StockQuoteIterator(stock, provider.getIntradayQuotes(stock, debut, fin));
	}

}
