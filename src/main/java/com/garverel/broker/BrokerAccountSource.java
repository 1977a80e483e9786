/*
 * Base for suppliers of a broker's accounts: a subclass implements load to fill the shared
 * accounts list, and callers then read, replace, clear or search that list, which starts empty.
 */
package com.garverel.broker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class BrokerAccountSource
{

    protected List<BrokerAccount> accounts = new ArrayList<BrokerAccount>();
	protected Logger logger = Logger.getLogger( this.getClass().getName() );

	public abstract void load() throws IOException;

	public void setAccounts( List<BrokerAccount> lst )
    {
        this.accounts = lst;
    }

    public List<BrokerAccount> getAccounts()
    {
        return this.accounts;
    }

    public void clear()
    {
    	accounts.clear();
    }

	/**
	 * Compares each account's id with equals, so every stored account needs a non-null id; with no
	 * match it falls back to the first account, e.g. accounts [A, B] and an unknown id give A, and
	 * only an empty list yields null.
	 */
	public BrokerAccount findAccountById( String id )
    {
        for( BrokerAccount account : accounts )
        {
            if( account.getId().equals( id ) )
                return account;
        }
		if( !accounts.isEmpty() )
			return accounts.get( 0 );
		else 
			return null;
    }

}
