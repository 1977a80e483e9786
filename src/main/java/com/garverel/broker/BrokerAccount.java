/*
 * Holds one broker account as a mutable bean: identity strings, currency, a creation time stored
 * as a long, and an optional amount for its portfolio. Every field starts null or zero and is
 * filled only through its setter, so code that builds accounts sets them field by field and
 * readers must cope with values never set.
 */
package com.garverel.broker;

import com.garverel.broker.portfolio.CurrencyAmount;

public class BrokerAccount
{
	
	private String id;
    private String label;
    private String holder;
    private String code;
    private String currency;
    private String name;
    private String reference;
    private long createdAt;
    private CurrencyAmount portfolio; // peut etre null
	
	/**
	 * Account type codes kept as public static strings; they are not final, so any class can
	 * reassign them and later comparisons will see the new value.
	 */
	public static String TYPE_INVEST = "invest";
	public static String TYPE_PEA = "PEA";
	public static String TYPE_ASV = "ASV";
	public static String TYPE_EPA = "EPA";
	public static String TYPE_AVU = "AVU";

	
	public String getId()
	{
		return id;
	}
	
	public void setId( String id )
	{
		this.id = id;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel( String label )
	{
		this.label = label;
	}
	
	public String getHolder()
	{
		return holder;
	}
	
	public void setHolder( String holder )
	{
		this.holder = holder;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode( String code )
	{
		this.code = code;
	}
	
	public String getCurrency()
	{
		return currency;
	}
	
	public void setCurrency( String currency )
	{
		this.currency = currency;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	public String getReference()
	{
		return reference;
	}
	
	public void setReference( String reference )
	{
		this.reference = reference;
	}
	
	public long getCreatedAt()
	{
		return createdAt;
	}
	
	public void setCreatedAt( long createdAt )
	{
		this.createdAt = createdAt;
	}

	public CurrencyAmount getPortfolio()
	{
		return portfolio;
	}

	public void setPortfolio( CurrencyAmount portfolio )
	{
		this.portfolio = portfolio;
	}
}
