/*
 * Builds a query for the instrument directory lookup by filling the inherited params map; by
 * default the output parameter asks for a long list of fields. The overridden with... methods only
 * narrow the parent's return type so that chained calls keep this subclass. Each setter replaces
 * any earlier value for its key, so the last call wins.
 */
package com.garverel.caltarex;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 
 * API CaltaRexInstrumentDirectory
 * renvoie les instruments caltaRex avec les champs demandés dans le paramètre output
 *
 */
public class CaltaRexInstrumentDirectory extends CaltaRexInstrumentLookup {
	
	public CaltaRexInstrumentDirectory() {
		// Default field list; withOutput replaces it entirely rather than adding to it.
		params.put("output",  "symbol,t,type,desc,d,exchange,e,currency,cur,mic,micrefmarket,mic_ref_market,isin,bb_ticker,bbgid,bbgid_composite,rts,exchange_ticker,source_code,optiontype,underlier_isin,strike,maturity,coupon_rate");
	}
	
	@Override
	public String getEndpoint() {
		return "https://lookup.caltarex.com/directory";
	}
	
	@Override
	public CaltaRexInstrumentDirectory withMaxQty(int nb) {
		return (CaltaRexInstrumentDirectory) super.withMaxQty(nb);
	}
	
	@Override
	public CaltaRexInstrumentDirectory withCache(boolean cache) {
		return (CaltaRexInstrumentDirectory) super.withCache(cache);
	}
	
	@Override
	public CaltaRexInstrumentDirectory withCacheFileDir(String cacheFileDir) {
		return (CaltaRexInstrumentDirectory) super.withCacheFileDir(cacheFileDir);
	}
	
	@Override
	public CaltaRexInstrumentDirectory withCacheExpirationTime(long cacheExpirationTime) {
		return (CaltaRexInstrumentDirectory) super.withCacheExpirationTime(cacheExpirationTime);
	}
	
	@Override
	public CaltaRexInstrumentDirectory withApiKey(String key) {
		return (CaltaRexInstrumentDirectory) super.withApiKey(key);
	}
	
	public CaltaRexInstrumentDirectory withExchange(CaltaRexExchange exchange) {
		// A null exchange, or a null type in withType, throws NullPointerException when its code
		// is read.
		params.put("exchange", exchange.getCode());
		return this;
	}
	
	public CaltaRexInstrumentDirectory withMic(String mic) {
		params.put("mic", mic);
		return this;
	}
	
	public CaltaRexInstrumentDirectory withSuffix(String suffix) {
		params.put("suffix", suffix);
		return this;
	}
	
	public CaltaRexInstrumentDirectory withType(CaltaRexInstrumentType type) {
		params.put("type", type.getCode());
		return this;
	}
	
	public CaltaRexInstrumentDirectory withType(CaltaRexInstrumentType... types) {
		// Joins the codes of all given types with commas; calling it with no arguments sets the
		// type parameter to an empty string.
		params.put("type", Stream.of(types).map(CaltaRexInstrumentType::getCode).collect(Collectors.joining(",")));
		return this;
	}
	
	/**
	 * @param output Liste des champs séparés par des ","
	 */
	public CaltaRexInstrumentDirectory withOutput(String output) {
		params.put("output", output);
		return this;
	}
}
