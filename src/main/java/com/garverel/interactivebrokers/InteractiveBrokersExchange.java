/*
 * Maps instruments from the stocks manager model onto the exchange codes used for Interactive
 * Brokers orders and data requests. Each constant holds a venue code, a display name and a region,
 * fixed when the constant is built. getExchange(Stock) reads the stock's exchange id, segment type
 * and segment id and walks a fixed decision table to one constant, throwing when no row matches.
 * getExchange(String) resolves a constant from its Java name. isTypeStock groups the segment types
 * that share the cash-equity route.
 */
package com.garverel.interactivebrokers;

import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

public enum InteractiveBrokersExchange {
	
	/**
	 * Constants are grouped by region in source order (AF, AS, EU, NA, then SA), and values() and
	 * ordinal() follow that order, so inserting a constant shifts the ordinal of every constant
	 * after it.
	 */
	JSE ("JSE",							"Johannesburg Securities Exchange", InteractiveBrokersRegion.AF),
	
	/**
	 * The constant name differs from the code wherever the code holds a dot: OSE_JPN carries
	 * "OSE.JPN", TSE_JPN "TSE.JPN", ENEXT_BE "ENEXT.BE", ZSE_HRV "ZSE.HRV".
	 */
	ADX ("ADX",							"Australian Derivatives Exchange", InteractiveBrokersRegion.AS),
	ASX ("ASX",							"Australian Securities Exchange", InteractiveBrokersRegion.AS),
	BSEI("BSEI",						"Bombay Stock Exchange", InteractiveBrokersRegion.AS),
	HKMEX("HKMEX",						"Hong Kong Mercantile Exchange", InteractiveBrokersRegion.AS),
	HKFE("HKFE",						"Hong Kong Stock Exchange - Derivatives", InteractiveBrokersRegion.AS),
	JASDAQ("JASDAQ",					"JASDAQ Securities Exchange", InteractiveBrokersRegion.AS),
	KSE("KSE",							"Korea Stock Exchange", InteractiveBrokersRegion.AS),
	KOSDAQ("KOSDAQ",					"Kosdaq Securities Exchange Inc", InteractiveBrokersRegion.AS),
	NSE("NSE",							"National Stock Exchange of India Limited", InteractiveBrokersRegion.AS),
	OSE_JPN("OSE.JPN",					"Osaka Securities Exchange", InteractiveBrokersRegion.AS),
	OSEJ("OSEJ",						"Osaka Securities Exchange 2", InteractiveBrokersRegion.AS),
	OSEJPN("OSEJPN",					"Osaka Stock Exchange - new", InteractiveBrokersRegion.AS),
	SHSE("SHSE",						"Shanghai Stock Exchange", InteractiveBrokersRegion.AS),
	SNFE("SNFE",						"Sydney Futures Exchange", InteractiveBrokersRegion.AS),
	SZSE("SZSE",						"Shenzhen Stock Exchange", InteractiveBrokersRegion.AS),
	SGX("SGX",							"Singapore Exchange", InteractiveBrokersRegion.AS),
	SGXCME("SGXCME",					"Singapore Exchange - CME", InteractiveBrokersRegion.AS),
	SEHK("SEHK",						"Stock Exchange of Hong Kong", InteractiveBrokersRegion.AS),
	TAIFEX("TAIFEX",					"Taiwan Futures Exchange", InteractiveBrokersRegion.AS),
	TAI("TAI",							"Taiwan Stock Exchange", InteractiveBrokersRegion.AS),
	TIFFE("TIFFE",						"Tokyo Financial Exchange", InteractiveBrokersRegion.AS),
	TSE_JPN("TSE.JPN",					"Tokyo Stock Exchange (TSE.JPN)", InteractiveBrokersRegion.AS),
	TSEJ("TSEJ",						"Tokyo Stock Exchange 2", InteractiveBrokersRegion.AS),
	
	/**
	 * Start of the EU group; CORPACT at the end of the list also carries region EU, so a
	 * constant's position in the source does not tell its region.
	 */
	ATH("ATH",							"Athens Stock Exchange", InteractiveBrokersRegion.EU),
	BATEDK("BATEDK",					"BATS Trading Limited Denmark", InteractiveBrokersRegion.EU),
	BATEEN("BATEEN",					"BATS Trading Limited EN", InteractiveBrokersRegion.EU),
	BATEFI("BATEFI",					"BATS Trading Limited Finland", InteractiveBrokersRegion.EU),
	BATEDE("BATEDE",					"BATS Trading Limited Germany", InteractiveBrokersRegion.EU),
	BATEIT("BATEIT",					"BATS Trading Limited Italy", InteractiveBrokersRegion.EU),
	BATENO("BATENO",					"BATS Trading Limited Norway", InteractiveBrokersRegion.EU),
	BATESW("BATESW",					"BATS Trading Limited Sweden", InteractiveBrokersRegion.EU),
	BATECH("BATECH",					"BATS Trading Limited Switzerland", InteractiveBrokersRegion.EU),
	BATEUK("BATEUK",					"BATS Trading Limited UK", InteractiveBrokersRegion.EU),
	BDP("BDP",							"Bolsa de derivados do Portugal", InteractiveBrokersRegion.EU),
	BRA("BRA",							"Bratislava Stock Exchange", InteractiveBrokersRegion.EU),
	BVB("BVB",							"Bucharest Stock Exchange", InteractiveBrokersRegion.EU),
	BUX("BUX",							"Budapest Stock Exchange", InteractiveBrokersRegion.EU),
	CHIXAT("CHIXAT",					"CHI-X Europe Ltd Austria", InteractiveBrokersRegion.EU),
	CHIXEN("CHIXEN",					"CHI-X Europe Ltd Clearnet", InteractiveBrokersRegion.EU),
	CHIXDE("CHIXDE",					"CHI-X Europe Ltd Clearstream", InteractiveBrokersRegion.EU),
	CHIXUK("CHIXUK",					"CHI-X Europe Ltd Crest", InteractiveBrokersRegion.EU),
	CHIXDK("CHIXDK",					"CHI-X Europe Ltd Denmark", InteractiveBrokersRegion.EU),
	CHIXFI("CHIXFI",					"CHI-X Europe Ltd Finland", InteractiveBrokersRegion.EU),
	CHIXIT("CHIXIT",					"CHI-X Europe Ltd Italy", InteractiveBrokersRegion.EU),
	CHIXNO("CHIXNO",					"CHI-X Europe Ltd Norway", InteractiveBrokersRegion.EU),
	CHIXSW("CHIXSW",					"CHI-X Europe Ltd Sweden", InteractiveBrokersRegion.EU),
	CYSE("CYSE",						"Cyprus Stock Exchange", InteractiveBrokersRegion.EU),
	EDXNO("EDXNO",						"EDX Norway", InteractiveBrokersRegion.EU),
	DTB("DTB",							"Eurex Germany", InteractiveBrokersRegion.EU),
	SOFFEX("SOFFEX",					"Eurex Switzerland", InteractiveBrokersRegion.EU),
	EUREX("EUREX",						"EUREX", InteractiveBrokersRegion.EU),
	FTA("FTA",							"Euronext Amsterdam - Derivatives", InteractiveBrokersRegion.EU),
	AEB("AEB",							"Euronext Amsterdam - Stocks", InteractiveBrokersRegion.EU),
	BELFOX("BELFOX",					"Euronext Brussels - Derivatives", InteractiveBrokersRegion.EU),
	ENEXT_BE("ENEXT.BE",				"Euronext Brussels - Stocks", InteractiveBrokersRegion.EU),
	BVL("BVL",							"Euronext Lisbon - Stocks", InteractiveBrokersRegion.EU),
	MONEP("MONEP",						"Euronext Paris - Equity/Index Derivatives", InteractiveBrokersRegion.EU),
	MATIF("MATIF",						"Euronext Paris - Interest Rate/Commodity Derivatives", InteractiveBrokersRegion.EU),
	SBF("SBF",							"Euronext Paris - Stocks", InteractiveBrokersRegion.EU),
	/**
	 * getCode is not unique: SBVM and ENEXT_BE both return "ENEXT.BE", so no lookup from code back
	 * to constant can tell these two apart.
	 */
	SBVM("ENEXT.BE",					"Euronext Brussels - Stock Market", InteractiveBrokersRegion.EU),
	EUSETSNL("EUSETSNL",				"EUROSETS Dutch Trading Service", InteractiveBrokersRegion.EU),
	FWB("FWB",							"Frankfurt Stock Exchange", InteractiveBrokersRegion.EU),
	ICAP("ICAP",						"ICAP Inter Dealer Broker", InteractiveBrokersRegion.EU),
	ICEEU("ICEEU",						"ICE Futures Europe", InteractiveBrokersRegion.EU),
	/**
	 * Shares the code "ICEEU" with ICEEU; only the constant itself, chosen by segment id in
	 * getExchange(Stock), tells the two apart.
	 */
	ICEEUSOFT("ICEEU",					"ICE Europe Soft Commodities", InteractiveBrokersRegion.EU),
	ISED("ISED",						"Irish Stock Exchange", InteractiveBrokersRegion.EU),
	IST("IST",							"Istanbul Stock Exchange", InteractiveBrokersRegion.EU),
	IDEM("IDEM",						"Italian Exchange - Derivatives", InteractiveBrokersRegion.EU),
	BVME("BVME",						"Italian Exchange - Stocks", InteractiveBrokersRegion.EU),
	LIFFE_NF("LIFFE_NF",				"LIFFE Commodities", InteractiveBrokersRegion.EU),
	LSSF("LSSF",						"LIFFE Single Stock Futures Division", InteractiveBrokersRegion.EU),
	LJSE("LJSE",						"Ljubljana Stock Exchange", InteractiveBrokersRegion.EU),
	LIFFE("LIFFE",						"London International Financial Futures Exchange", InteractiveBrokersRegion.EU),
	LME("LME",							"London Metals Exchange", InteractiveBrokersRegion.EU),
	LSE("LSE",							"London Stock Exchange", InteractiveBrokersRegion.EU),
	LUX("LUX",							"Luxembourg Stock Exchange", InteractiveBrokersRegion.EU),
	BM("BM",							"Madrid Stock Exchange", InteractiveBrokersRegion.EU),
	BTM("BTM",							"Malta Stock Exchange", InteractiveBrokersRegion.EU),
	MEFF_RF("MEFF_RF",					"Mercado Espanol de Futuros Financieros Renta Fija", InteractiveBrokersRegion.EU),
	MEFF("MEFF",						"Mercado Espanol de Futuros Financieros Renta Variable", InteractiveBrokersRegion.EU),
	MICEX("MICEX",						"Moscow Interbank Currency Exchange", InteractiveBrokersRegion.EU),
	RTS("RTS",							"Moscow Stock Exchange", InteractiveBrokersRegion.EU),
	NUROAT("NUROAT",					"NASDAQ OMX Europe Austria", InteractiveBrokersRegion.EU),
	NURODK("NURODK",					"NASDAQ OMX Europe Denmark", InteractiveBrokersRegion.EU),
	NUROEN("NUROEN",					"NASDAQ OMX Europe EN", InteractiveBrokersRegion.EU),
	NUROFI("NUROFI",					"NASDAQ OMX Europe Finland", InteractiveBrokersRegion.EU),
	NURODE("NURODE",					"NASDAQ OMX Europe Germany", InteractiveBrokersRegion.EU),
	NUROIT("NUROIT",					"NASDAQ OMX Europe Italy", InteractiveBrokersRegion.EU),
	NURONO("NURONO",					"NASDAQ OMX Europe Norway", InteractiveBrokersRegion.EU),
	NUROSW("NUROSW",					"NASDAQ OMX Europe Sweden", InteractiveBrokersRegion.EU),
	NUROCH("NUROCH",					"NASDAQ OMX Europe Switzerland", InteractiveBrokersRegion.EU),
	NUROUK("NUROUK",					"NASDAQ OMX Europe UK", InteractiveBrokersRegion.EU),
	OMXNO("OMXNO",						"Norwegian shares on OMX", InteractiveBrokersRegion.EU),
	OMC("OMC",							"OMX Nordic Exchange - Danish Derivatives", InteractiveBrokersRegion.EU),
	CPH("CPH",							"OMX Nordic Exchange - Danish Stocks", InteractiveBrokersRegion.EU),
	HEX("HEX",							"OMX Nordic Exchange - Finnish Stocks", InteractiveBrokersRegion.EU),
	OMH("OMH",							"OMX Nordic Exchange - Helsinki Derivatives", InteractiveBrokersRegion.EU),
	ICEX("ICEX",						"OMX Nordic Exchange - Iceland Stocks", InteractiveBrokersRegion.EU),
	VVPB("VVPB",						"OMX Nordic Exchange - Lithuanian Stocks", InteractiveBrokersRegion.EU),
	OMS("OMS",							"OMX Nordic Exchange - Swedish Derivatives", InteractiveBrokersRegion.EU),
	SFB("SFB",							"OMX Nordic Exchange - Swedish Stocks", InteractiveBrokersRegion.EU),
	RFB("RFB",							"OMX Riga Stock Exchange", InteractiveBrokersRegion.EU),
	OMLX("OMLX",						"Oslo Exchange - Derivatives", InteractiveBrokersRegion.EU),
	OSE("OSE",							"Oslo Exchange - Stocks", InteractiveBrokersRegion.EU),
	PRA("PRA",							"Prague Stock Exchange", InteractiveBrokersRegion.EU),
	/**
	 * "&amp;" is kept as written, so displaying this name shows the entity text, not an ampersand.
	 */
	MEFFRV("MEFFRV",					"Spanish Futures &amp; Options Exchange", InteractiveBrokersRegion.EU),
	OMSB("OMSB",						"Stockholm Binary Options Exchange", InteractiveBrokersRegion.EU),
	SWB("SWB",							"Stuttgart Stock Exchange", InteractiveBrokersRegion.EU),
	EBS("EBS",							"SWX Swiss Exchange", InteractiveBrokersRegion.EU),
	TASE("TASE",						"Tel Aviv Stock Exchange", InteractiveBrokersRegion.EU),
	TIQSSWB("TIQSSWB",					"TIQS Stuttgart", InteractiveBrokersRegion.EU),
	TRQXAT("TRQXAT",					"Turquoise Europe - Austria", InteractiveBrokersRegion.EU),
	TRQXDK("TRQXDK",					"Turquoise Europe - Denmark", InteractiveBrokersRegion.EU),
	TRQXEN("TRQXEN",					"Turquoise Europe - EN", InteractiveBrokersRegion.EU),
	TRQXFI("TRQXFI",					"Turquoise Europe - Finland", InteractiveBrokersRegion.EU),
	TRQXDE("TRQXDE",					"Turquoise Europe - Germany", InteractiveBrokersRegion.EU),
	TRQXIR("TRQXIR",					"Turquoise Europe - Ireland", InteractiveBrokersRegion.EU),
	TRQXIT("TRQXIT",					"Turquoise Europe - Italy", InteractiveBrokersRegion.EU),
	TRQXNO("TRQXNO",					"Turquoise Europe - Norway", InteractiveBrokersRegion.EU),
	TRQXES("TRQXES",					"Turquoise Europe - Spain", InteractiveBrokersRegion.EU),
	TRQXSK("TRQXSK",					"Turquoise Europe - Sweden", InteractiveBrokersRegion.EU),
	TRQXSE("TRQXSE",					"Turquoise Europe - Sweden 2", InteractiveBrokersRegion.EU),
	TRQXCH("TRQXCH",					"Turquoise Europe - Switzerland", InteractiveBrokersRegion.EU),
	TRQXUK("TRQXUK",					"Turquoise Europe - United Kingdom", InteractiveBrokersRegion.EU),
	OTOB("OTOB",						"Vienna Exchange - Futures &amp; Options", InteractiveBrokersRegion.EU),
	VSE("VSE",							"Vienna Exchange - Stocks", InteractiveBrokersRegion.EU),
	VSEW("VSEW",						"Vienna Exchange - Warrants", InteractiveBrokersRegion.EU),
	VIRTX("VIRTX",						"VIRT-X", InteractiveBrokersRegion.EU),
	VIRTXUK("VIRTXUK",					"VIRT-X UK", InteractiveBrokersRegion.EU),
	WSE("WSE",							"Warsaw Stock Exchange", InteractiveBrokersRegion.EU),
	WINNER("WINNER",					"Winterfloods Securities Limited", InteractiveBrokersRegion.EU),
	IBIS("IBIS",						"Xetra", InteractiveBrokersRegion.EU),
	XETIEN("XETIEN",					"Xetra International Market - Euronext Segment", InteractiveBrokersRegion.EU),
	XETIFI("XETIFI",					"Xetra International Market - Finland Segment", InteractiveBrokersRegion.EU),
	XETIIT("XETIIT",					"Xetra International Market - Italy Segment", InteractiveBrokersRegion.EU),
	XETIES("XETIES",					"Xetra International Market - Spanish Segment", InteractiveBrokersRegion.EU),
	ZSE_HRV("ZSE.HRV",					"Zagreb Stock Exchange", InteractiveBrokersRegion.EU),

	/**
	 * Start of the NA group, which holds both US and Canadian venues (TSE, VENTURE, CHIX_CA, among
	 * others) under one region value.
	 */
	AMEX("AMEX",						"American Stock Exchange", InteractiveBrokersRegion.NA),
	AMEXB("AMEXB",						"American Stock Exchange - Binary Options",  InteractiveBrokersRegion.NA),
	ARCAEDGE("ARCAEDGE",				"ArcaEdge Alternative Trading", InteractiveBrokersRegion.NA),
	ATD("ATD",							"Automated Trade Desk", InteractiveBrokersRegion.NA),
	BATS("BATS",						"BATS Trading", InteractiveBrokersRegion.NA),
	BEX("BEX",							"Boston Equities Exchange", InteractiveBrokersRegion.NA),
	BOX("BOX",							"Boston Options Exchange", InteractiveBrokersRegion.NA),
	BSE("BSE",							"Boston Stock Exchange", InteractiveBrokersRegion.NA),
	BTRADE("BTRADE",					"bTrade ECN", InteractiveBrokersRegion.NA),
	CFE("CFE",							"CBOE Futures Exchange", InteractiveBrokersRegion.NA),
	CBSX("CBSX",						"CBOE Stock Exchange", InteractiveBrokersRegion.NA),
	CHIX_CA("CHIX_CA",					"CHI-X Canada ATS Limited", InteractiveBrokersRegion.NA),
	CBOT("CBOT",						"Chicago Board of Trade", InteractiveBrokersRegion.NA),
	CBOE("CBOE",						"Chicago Board Options Exchange", InteractiveBrokersRegion.NA),
	CBOEB("CBOEB",						"Chicago Board Options Exchange - Binary Options", InteractiveBrokersRegion.NA),
	CME("CME",							"Chicago Mercantile Exchange", InteractiveBrokersRegion.NA),
	CHX("CHX",							"Chicago Stock Exchange", InteractiveBrokersRegion.NA),
	COMEX("COMEX",						"New York Mercantile Exchange - COMEX Division", InteractiveBrokersRegion.NA),
	CSE("CSE",							"Cincinnati Stock Exchange", InteractiveBrokersRegion.NA),
	CMEEOS("CMEEOS",					"CME Advanced Option System", InteractiveBrokersRegion.NA),
	CSFBCROSS("CSFBCROSS",				"CSFB CrossFinder", InteractiveBrokersRegion.NA),
	EDGEA("EDGEA",						"Direct Edge ECN", InteractiveBrokersRegion.NA),
	EUREXUS("EUREXUS",					"Eurex US", InteractiveBrokersRegion.NA),
	DRCTEDGE("DRCTEDGE",				"Direct Edge ECN LLC", InteractiveBrokersRegion.NA),
	DRCTIOI("DRCTIOI",					"Direct Edge Indication Of Interest", InteractiveBrokersRegion.NA),
	ECBOT("ECBOT",						"Electronic Chicago Board of Trade", InteractiveBrokersRegion.NA),
	GLOBEX("GLOBEX",					"Electronic Chicago Mercantile Exchange", InteractiveBrokersRegion.NA),
	ELX("ELX",							"ELX Futures", InteractiveBrokersRegion.NA),
	IDEAL("IDEAL",						"IB Forex", InteractiveBrokersRegion.NA),
	IDEALPRO("IDEALPRO",				"IB Forex PRO", InteractiveBrokersRegion.NA),
	VALUE("VALUE",						"IB Value Exchange", InteractiveBrokersRegion.NA),
	IDEALFX("IDEALFX",					"IDEAL Currency Dealing", InteractiveBrokersRegion.NA),
	IDEALCAD("IDEALCAD",				"IDEAL for Canadian Stocks", InteractiveBrokersRegion.NA),
	IBBOND("IBBOND",					"Interactive Brokers Bond", InteractiveBrokersRegion.NA),
	ICEUS("ICEUS",						"IntercontinentalExchange", InteractiveBrokersRegion.NA),
	IPE("IPE",							"IntercontinentalExchange - IPE Division", InteractiveBrokersRegion.NA),
	NYBOT("NYBOT",						"IntercontinentalExchange - NYBOT Division", InteractiveBrokersRegion.NA),
	NYFE("NYFE",						"IntercontinentalExchange - NYFE Division", InteractiveBrokersRegion.NA),
	BASKET("BASKET",					"Internal Basket Stocks", InteractiveBrokersRegion.NA),
	ISE("ISE",							"International Securities Exchange", InteractiveBrokersRegion.NA),
	ISLAND("ISLAND",					"Island ECN", InteractiveBrokersRegion.NA),
	VALUBOND("VALUBOND",				"Knight BondPoint - Corporate Bonds", InteractiveBrokersRegion.NA),
	VALUBONDM("VALUBONDM",				"Knight BondPoint - Municipal Bonds", InteractiveBrokersRegion.NA),
	NITEECN("NITEECN",					"Knight Trading ECN", InteractiveBrokersRegion.NA),
	NITE("NITE",						"Knight Trading OTCBB and Pink Sheets", InteractiveBrokersRegion.NA),
	VALUBONDG("VALUBONDG",				"Knight ValueBond - Government Bonds", InteractiveBrokersRegion.NA),
	LAVA("LAVA",						"Lava Trading", InteractiveBrokersRegion.NA),
	DARK1("DARK1",						"Liquidnet", InteractiveBrokersRegion.NA),
	MEXDER("MEXDER",					"Mexican Derivatives Exchange", InteractiveBrokersRegion.NA),
	MEXI("MEXI",						"Mexican Stock Exchange", InteractiveBrokersRegion.NA),
	CDE("CDE",							"Montreal Exchange", InteractiveBrokersRegion.NA),
	MNTRL("MNTRL",						"Montreal Stock Exchange", InteractiveBrokersRegion.NA),
	MUNICENTR("MUNICENTR",				"MuniCenter", InteractiveBrokersRegion.NA),
	MUNICENTM("MUNICENTM",				"MuniCenter Municipal Bonds", InteractiveBrokersRegion.NA),
	FUNDSERV("FUNDSERV",				"Mutual Fund Holding Venue", InteractiveBrokersRegion.NA),
	NASDAQOM("NASDAQOM",				"Nasdaq Options Market", InteractiveBrokersRegion.NA),
	NASDAQ("NASDAQ",					"Nasdaq Stock Exchange", InteractiveBrokersRegion.NA),
	NSX("NSX",							"National Stock Exchange", InteractiveBrokersRegion.NA),
	NYMEX("NYMEX",						"New York Mercantile Exchange", InteractiveBrokersRegion.NA),
	NYMEXF("NYMEXF",					"New York Mercantile Exchange - Floor", InteractiveBrokersRegion.NA),
	NYSE("NYSE",						"New York Stock Exchange", InteractiveBrokersRegion.NA),
	NYSENAsd("NYSENAsd",				"new York Stock Exchange - Nasdaq Stocks", InteractiveBrokersRegion.NA),
	ARCA("ARCA",						"NYSE Arca", InteractiveBrokersRegion.NA),
	NYSELIFFE("NYSELIFFE",				"NYSE Liffe US", InteractiveBrokersRegion.NA),
	OMEGA("OMEGA",						"OMEGA ATS", InteractiveBrokersRegion.NA),
	ONE("ONE",							"OneChicago", InteractiveBrokersRegion.NA),
	ONEEFP("ONEEFP",					"OneChicago EFP", InteractiveBrokersRegion.NA),
	OTCBB("OTCBB",						"OTC Bulletin Board", InteractiveBrokersRegion.NA),
	PSE("PSE",							"Pacific Exchange", InteractiveBrokersRegion.NA),
	PBOT("PBOT",						"Philadelphia Board of Trade", InteractiveBrokersRegion.NA),
	PHLX("PHLX",						"Philadelphia Stock Exchange", InteractiveBrokersRegion.NA),
	PINK("PINK",						"Pink Sheets", InteractiveBrokersRegion.NA),
	PURE("PURE",						"Pure Trading", InteractiveBrokersRegion.NA),
	AQS("AQS",							"Quadriserv", InteractiveBrokersRegion.NA),
	SUNTRADE("SUNTRADE",				"SunTrading", InteractiveBrokersRegion.NA),
	SURGE("SURGE",						"Surge Trading", InteractiveBrokersRegion.NA),
	TSE("TSE",							"Toronto Stock Exchange", InteractiveBrokersRegion.NA),
	TRACKECN("TRACKECN",				"TrackECN", InteractiveBrokersRegion.NA),
	TRADEWEB("TRADEWEB",				"TradeWeb - Corporate Bonds", InteractiveBrokersRegion.NA),
	TRADEWEBG("TRADEWEBG",				"TradeWeb - Government Bonds", InteractiveBrokersRegion.NA),
	TRADEWEBM("TRADEWEBM",				"TradeWeb - Municipal Bonds", InteractiveBrokersRegion.NA),
	TRIACT("TRIACT",					"TriAct Canada", InteractiveBrokersRegion.NA),
	VENTURE("VENTURE",					"TSX Venture Exchange", InteractiveBrokersRegion.NA),
	
	/**
	 * Start of the SA group; only BMF and BOVESPA carry that region.
	 */
	BMF("BMF",							"Bolsa de Mercadorias and Futuros", InteractiveBrokersRegion.SA),
	BOVESPA("BOVESPA",					"Bolsa de Valores de San Paulo", InteractiveBrokersRegion.SA),
	/**
	 * Closes the constant list; the semicolon must stay after the last constant for the fields and
	 * methods below to compile.
	 */
	CORPACT("CORPACT",					"Corporate Actions", InteractiveBrokersRegion.EU);
	
	/**
	 * These three fields are assigned only in the constructor and no method of this enum changes
	 * them, so each constant's values stay as declared.
	 */
	private String code;
	private String name;
	private InteractiveBrokersRegion region;
	
	/**
	 * Enum constructors run once per constant when the class is initialised; the arguments are
	 * stored as given, with no check for null or for repeated codes.
	 */
	private InteractiveBrokersExchange(String code, String name, InteractiveBrokersRegion region){
		this.code = code;
		this.name = name;
		this.region = region;
	}

	/**
	 * Returns the venue code string, which can differ from name() by a dot and can repeat across
	 * constants.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Returns the display text exactly as declared, including any "&amp;" entity text.
	 */
	public String getName() {
		return name;
	}

	public InteractiveBrokersRegion getRegion() {
		return region;
	}

	/**
	 * Looks a constant up by its Java name, not by its code: "TSE_JPN" resolves, while "TSE.JPN"
	 * matches no constant name and makes Enum.valueOf throw IllegalArgumentException, as any
	 * unknown or empty name does.
	 */
	public static InteractiveBrokersExchange getExchange(String code) {
		// Guards null because Enum.valueOf throws NullPointerException for a null name; here a
		// null code yields a null result instead.
		if(code == null) return null;
		return Enum.valueOf(InteractiveBrokersExchange.class, code);
	}

	/**
	 * Chooses the venue in a fixed order per exchange id: stock-like segment types first, then
	 * futures, then options, with segment ids narrowing the choice where one exchange id spans
	 * several venues. Every case either returns or breaks, and a break leads to the exception at
	 * the end, so an unlisted exchange id or an unmatched combination never yields null. A null
	 * stock, segment or exchange throws NullPointerException before any choice is made.
	 */
	public static InteractiveBrokersExchange getExchange(Stock stock) {
		// Segment id and type are read once before the switch; several cases use only one of them,
		// and cases such as 17, 19 and 20 use neither.
		int segmentId = stock.getSegment().getId();
		SegmentType type = stock.getSegment().getType();
		// Exchange ids not listed here, for example 6 or 11, skip every case and reach the
		// IllegalArgumentException.
		switch (stock.getExchange().getId()) {
		// Example: type ACT returns SBF at once; FUT with segment 191 returns MONEP; FUT with
		// segment 192 returns MATIF; OPT with segment 225 returns MATIF. FUT with segment 50
		// matches no inner case, leaves the if and reaches the break below, so it ends in the
		// exception.
		case 1 : 	if (isTypeStock(type)) return InteractiveBrokersExchange.SBF;
					// A null type makes every equals test here false, so for exchange id 1 a null
					// type falls through to the exception.
					if(SegmentType.FUT.equals(type)) {
					switch(segmentId) {
					case 8: return InteractiveBrokersExchange.MONEP; 
					case 191: return InteractiveBrokersExchange.MONEP; 
					case 192: return InteractiveBrokersExchange.MATIF;
					}
				}
					else if (SegmentType.OPT.equals(type)) {
					// Options use a separate list of segment ids from futures: 187 gives MONEP
					// here, while 187 as a futures segment matches nothing and ends in the
					// exception.
					switch(segmentId) {
					case 187: return InteractiveBrokersExchange.MONEP; 
					case 225: return InteractiveBrokersExchange.MATIF; 
					}
				}
					// Reached by any type that is neither stock-like, FUT nor OPT, and by FUT or
					// OPT segments not listed above.
					break;
		// Futures and options share one venue here whatever the segment id, unlike exchange id 1
		// which splits them by segment.
		case 2 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.ENEXT_BE;
					if(SegmentType.FUT.equals(type) || SegmentType.OPT.equals(type)) return InteractiveBrokersExchange.BELFOX;
					break;
		// Futures need segment 118 and options need segment 256 to reach FTA; example: OPT with
		// segment 118 fails its test and ends in the exception.
		case 3 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.AEB;
					if(SegmentType.FUT.equals(type)) {
						if (segmentId == 118) return InteractiveBrokersExchange.FTA;
					}
					else if (SegmentType.OPT.equals(type) && segmentId == 256) return InteractiveBrokersExchange.FTA;
					break;
		// Only stock-like types have a venue for exchange ids 4, 5, 10, 18, 21 to 23, 25, 32, 34,
		// 40, 53 and 54; FUT or OPT instruments there break and throw.
		case 4 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.BVL;
					break;
		case 5 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.IBIS;
					break;
		case 7 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.BM;
					if(SegmentType.FUT.equals(type) || SegmentType.OPT.equals(type)) return InteractiveBrokersExchange.MEFF;
					break;
		// Only stock-like types reach a venue; segment 203 gives EBS and any other segment, such
		// as 204, gives VIRTX. FUT or OPT breaks and throws.
		case 8 : 	if(isTypeStock(type)) return segmentId == 203 ? InteractiveBrokersExchange.EBS : InteractiveBrokersExchange.VIRTX;
					break;
		case 9 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.BVME;
					if(SegmentType.FUT.equals(type) || SegmentType.OPT.equals(type)) return InteractiveBrokersExchange.IDEM;
					break;
		case 10 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.LSE;
					break;
		case 13 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.SFB;
					if(SegmentType.FUT.equals(type) || SegmentType.OPT.equals(type)) return InteractiveBrokersExchange.OMS;
					break;
		case 15 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.OMXNO;
					if(SegmentType.FUT.equals(type) || SegmentType.OPT.equals(type)) return InteractiveBrokersExchange.EDXNO;
					break;
		// Returns LUX without looking at type or segment, so even a null segment type maps to LUX
		// here.
		case 17 : 	return InteractiveBrokersExchange.LUX;
		case 18 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.VSE;
					break;
		case 19 : 	return InteractiveBrokersExchange.ATH;
		// EUREX, GLOBEX, SGX, SHSE, JSE, IDEALPRO, KSE, ECBOT, NSE, NYMEX, NYBOT and CBOE cases
		// likewise ignore type and segment.
		case 20 : 	return InteractiveBrokersExchange.EUREX;
		case 21 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.NYSE;
					break;
		case 22 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.NASDAQ;
					break;
		case 23 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.AMEX;
					break;
		case 24 : 	return InteractiveBrokersExchange.GLOBEX;
		case 25 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.TSE;
					break;
		// Of the stock-like types only IND takes TSE_JPN; ACT, BSO, TRA and WAR take TSEJ, and FUT
		// or OPT breaks and throws.
		case 27 : 	if(isTypeStock(type)) return SegmentType.IND.equals(type)? InteractiveBrokersExchange.TSE_JPN : InteractiveBrokersExchange.TSEJ;
					break;
		case 31 : 	return InteractiveBrokersExchange.SGX;
		case 32 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.SEHK;
					break;
		case 33 : 	return InteractiveBrokersExchange.SHSE;
		case 34 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.ASX;
					break;
		case 40 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.MEXI;
					break;
		case 41 : 	return InteractiveBrokersExchange.JSE; 
		case 43 : 	return InteractiveBrokersExchange.IDEALPRO;
		// The venue depends only on segment id, never on type: 221 or 232 give IPE; 113, 163, 164
		// or 233 give ICEEU; 112 or 231 give ICEEUSOFT, whose code is also "ICEEU". Any other id,
		// such as 114, reaches the break and throws.
		case 51 : 	if (segmentId == 221 || segmentId == 232) return InteractiveBrokersExchange.IPE;
					else if (segmentId == 113 || segmentId == 163 || segmentId == 164 || segmentId == 233) return InteractiveBrokersExchange.ICEEU;
					else if (segmentId == 112 || segmentId == 231) return InteractiveBrokersExchange.ICEEUSOFT;
					break;
		case 53 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.WSE;
					break;
		case 54 : 	if(isTypeStock(type)) return InteractiveBrokersExchange.TASE;
					break;
		// Uses the stock's own isType check rather than the segment type read above; when it is
		// false the method returns TAI for any other instrument, so this case never throws.
		case 57 : 	if (stock.isType(SegmentType.FUT)) return InteractiveBrokersExchange.TAIFEX;
					return InteractiveBrokersExchange.TAI;
		case 58 : 	return InteractiveBrokersExchange.KSE;
		case 61 : 	return InteractiveBrokersExchange.ECBOT;
		case 62 : 	return InteractiveBrokersExchange.NSE;
		case 63 : 	return InteractiveBrokersExchange.NYMEX;
		// Exchange ids 63 and 64 both map to NYMEX.
		case 64 : 	return InteractiveBrokersExchange.NYMEX;
		// Segments 227 or 228 give NYBOT and 242 or 243 give ICEUS; any other segment under
		// exchange id 65 throws, while exchange id 66 always gives NYBOT.
		case 65 : 	if (segmentId == 227 || segmentId == 228) return InteractiveBrokersExchange.NYBOT;
					else if (segmentId == 242 || segmentId == 243) return InteractiveBrokersExchange.ICEUS; 
					break;
		case 66 : 	return InteractiveBrokersExchange.NYBOT; 
		case 67 : 	return InteractiveBrokersExchange.CBOE;
		}
		// The message appends the stock through string concatenation, so its text comes from the
		// stock's toString.
		throw new IllegalArgumentException("Pas d'exchange InteractiveBrokers pour l'instrument " +stock);
	}

	/**
	 * Treats five segment types (ACT, BSO, TRA, IND, WAR) as stock-like; FUT and OPT are not among
	 * them, so callers test this set first and the FUT and OPT sets after. A null type returns
	 * false, since equals with a null argument is false, so it never counts as stock-like.
	 */
	private static boolean isTypeStock(SegmentType type) {
		return SegmentType.ACT.equals(type)
				|| SegmentType.BSO.equals(type)
				|| SegmentType.TRA.equals(type)
				|| SegmentType.IND.equals(type)
				|| SegmentType.WAR.equals(type);
	}
}
