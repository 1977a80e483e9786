/*
 * Describes a derivative product: its identifiers, symbols, currency, contract size and flags,
 * plus links to a segment, an underlying stock, an underlying derivative and a rolling stock. Each
 * link is a transient object paired with a serialized id. The object setters copy the id, or null,
 * while the id setters leave the object alone, so after deserialization only the ids remain.
 * Enabled months are kept in a bit mask that the month methods read and write. getNormalizedName
 * turns a stock name into a contract label, and getDeliveryMonthOffset picks an offset of 0 or 1
 * from the segment and symbol.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Derivative product definition.
 */
public class DerivativeProduct implements Serializable {
	private long id;
	private String externalId;
	/**
	 * Not serialized; segmentId is the link that persists, and setSegmentId does not touch this
	 * object.
	 */
	private transient Segment segment;
	private Integer segmentId;

	private String symbol;
	private String nom;
	private String ibSymbol;
	private String traded;
	private Long idEchelle;
	private String expiration;
	private transient Stock sousJacent;
	private Long sousJacentId;
	private transient DerivativeProduct derivativeSousJacent; // sous-jacent lorsqu'il est lui-meme un produit derive
	private Long derivativeSousJacentId;
	private transient Stock rollingStock;
	private Long rollingStockId;
	private double contractSize;
	private String devise;
	/**
	 * Bit n (value 1 << n) set means month n is enabled, with n from 0 to 11; getMonths never
	 * reads any higher bit.
	 */
	private short monthBits;
	private boolean deliste;
	private boolean fromCaltaRex;
	
	public DerivativeProduct() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
		this.segmentId = segment != null ? segment.getId() : null;
	}

	public Integer getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(Integer segmentId) {
		this.segmentId = segmentId;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getIBSymbol() {
		return ibSymbol;
	}

	public void setIBSymbol(String ibSymbol) {
		this.ibSymbol = ibSymbol;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getTraded() {
		return traded;
	}

	public void setTraded(String traded) {
		this.traded = traded;
	}

	public Long getIdEchelle() {
		return idEchelle;
	}

	public void setIdEchelle(Long idEchelle) {
		this.idEchelle = idEchelle;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public Stock getSousJacent() {
		return sousJacent;
	}

	public void setSousJacent(Stock sousJacent) {
		this.sousJacent = sousJacent;
		this.sousJacentId = sousJacent != null ? sousJacent.getId() : null;
	}

	public Long getSousJacentId() {
		return sousJacentId;
	}

	public void setSousJacentId(Long sousJacentId) {
		this.sousJacentId = sousJacentId;
	}

	public DerivativeProduct getDerivativeSousJacent() {
		return derivativeSousJacent;
	}

	public void setDerivativeSousJacent(DerivativeProduct derivativeSousJacent) {
		this.derivativeSousJacent = derivativeSousJacent;
		this.derivativeSousJacentId = derivativeSousJacent != null ? derivativeSousJacent.getId() : null;
	}

	public Long getDerivativeSousJacentId() {
		return derivativeSousJacentId;
	}

	public void setDerivativeSousJacentId(Long derivativeSousJacentId) {
		this.derivativeSousJacentId = derivativeSousJacentId;
	}

	public Stock getRollingStock() {
		return rollingStock;
	}

	public void setRollingStock(Stock rollingStock) {
		this.rollingStock = rollingStock;
		this.rollingStockId = rollingStock != null ? rollingStock.getId() : null;
	}

	public Long getRollingStockId() {
		return rollingStockId;
	}

	public void setRollingStockId(Long rollingStockId) {
		this.rollingStockId = rollingStockId;
	}

	public double getContractSize() {
		return contractSize;
	}

	public void setContractSize(double contractSize) {
		this.contractSize = contractSize;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public short getMonthBits() {
		return monthBits;
	}

	public void setMonthBits(short months) {
		this.monthBits = months;
	}
	
	public boolean isDeliste() {
		return deliste;
	}

	public void setDeliste(boolean deliste) {
		this.deliste = deliste;
	}
	
	public boolean isFromCaltaRex() {
		return fromCaltaRex;
	}

	public void setFromCaltaRex(boolean fromCaltaRex) {
		this.fromCaltaRex = fromCaltaRex;
	}

	/**
	 * Scans months 0 to 11 in order and trims the array to the enabled ones: monthBits 9 (binary
	 * 1001) gives [0, 3], and 0 gives an empty array.
	 */
	public int[] getMonths() {
		int[] months = new int[12];
		int count = 0;
		for (int month = 0; month <= 11; month++) {
			if (getMonth(month)) months[count++] = month;
		}
		return Arrays.copyOfRange(months, 0, count);
	}
	
	public boolean getMonth(int month) {
		return (monthBits & (1 << month)) != 0;
	}
	
	/**
	 * The compound assignments narrow the int mask back to short. setMonth(2, true) on 0 gives 4,
	 * and setMonth(2, false) then returns it to 0.
	 */
	public void setMonth(int month, boolean enabled) {
		if (enabled) monthBits |=  (1 << month);
		else monthBits &= ~(1 << month);
	}
	
	/**
	 * Construit le nom d'un contrat a partir du nom du stock, en reconnaissant :
	 * <pre>
	 *   {@code (.*)(F[0-9]+)}
	 *   {@code (.*)\s20([0-9]{2})([0-9]{2})[0-9]{2}}
	 *   {@code (.*)\s20([0-9]{2})([0-9]{2})}
	 * </pre>
	 * Le resultat est "nom : Fyymm", ou "nom Fyymm" si le mnemo du stock est egal au nom du produit.
	 * 
	 *   @param stock non null
	 */
	public String getNormalizedName(Stock stock) {
		// Falls back to the untrimmed stock name when no pattern matches, although the patterns
		// themselves are tested against the trimmed name.
		String name = stock.getName();
		// The greedy group 1 leaves group 2 as the last 'F' followed only by digits up to the end:
		// 'CAC F2403' with nom 'FCE' gives 'FCE : F2403'.
		Pattern derivativeNamePattern = Pattern.compile("(.*)(F[0-9]+)");
		Matcher matcher = derivativeNamePattern.matcher(stock.getName().trim());
		if (matcher.matches()) {
			name = getNom() + " " + ":" + " " +matcher.group(2);
			
			// Sans separateur si le mnemo du stock est le nom du produit
			if(stock.getMnemo().equals(this.getNom())){
				name = this.getNom()+" "+matcher.group(2);
			}
			// Only this pattern returns at once; the two date patterns below both run, so a later
			// match would overwrite an earlier one.
			return name;
		}

		// Expects whitespace followed by 20yymmdd at the end, and the day is dropped: 'Brent
		// 20240315' with nom 'CO' becomes 'CO : F2403'.
		derivativeNamePattern = Pattern.compile("(.*)\\s20([0-9]{2})([0-9]{2})[0-9]{2}");
		matcher = derivativeNamePattern.matcher(stock.getName().trim());
		if (matcher.matches()) {
			name = getNom() + " "+":"+" F" + matcher.group(2) + matcher.group(3);
			if(stock.getMnemo().equals(this.getNom())){
				name = this.getNom() + " F" + matcher.group(2) + matcher.group(3);
			}
		}
		
		// Handles a six-digit 20yymm ending the same way: 'Brent 202403' with nom 'CO' gives 'CO :
		// F2403'.
		derivativeNamePattern = Pattern.compile("(.*)\\s20([0-9]{2})([0-9]{2})");
		matcher = derivativeNamePattern.matcher(stock.getName().trim());
			if (matcher.matches()) {
				name = getNom() + " "+":"+" F" + matcher.group(2) + matcher.group(3);
				if(stock.getMnemo().equals(this.getNom())){
					name = this.getNom() + " F" + matcher.group(2) + matcher.group(3);
				}
			}

		return name;
	}
    	
	/**
	 * Retourne 1 pour certains symboles selon la place ou le segment (ECO, RSO, RSM, RWP, SMP, ULB, WFP, W), 0 sinon.
	 */
	 public int getDeliveryMonthOffset() {
		 // Needs segment and its exchange to be set, because neither deserialization nor
		 // setSegmentId restores the transient segment. The tests run in order and the first match
		 // returns 1. Calling equals on the literal makes a null symbol fall through to 0.
		 if (this.segment.getExchange().getId() == 1 && ("ECO".equals(this.symbol) || "RSO".equals(this.symbol) || "RSM".equals(this.symbol) || "RWP".equals(this.symbol))) return 1;
		 else if (this.segment.getId() == 205 && ("RSM".equals(this.symbol) || "SMP".equals(this.symbol) || "ULB".equals(this.symbol) || "WFP".equals(this.symbol))) return 1;
		 else if (this.segment.getId() == 112 && "W".equals(this.symbol)) return 1;
		 return 0;
	}
	
}
