package com.garverel.session;

/**
 * Fournisseur de compte simple basé sur un nom d'utilisateur et un mot de passe
 */
public class SimpleAccountProvider implements AccountProvider
{
	/**
	 * Built once, so every call returns the same account with the credentials given to the
	 * constructor.
	 */
	private final Account account;
	public SimpleAccountProvider(String username, String password)
	{
		account = new Account(username, password);
	}


	public Account getAccount()
	{
		return account;
	}
}
