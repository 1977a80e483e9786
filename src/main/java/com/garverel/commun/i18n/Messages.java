/*
 * Gives application-wide localized text through one shared instance that holds a set of resource
 * base names and one composite bundle per locale. lookup picks or builds the bundle for a locale,
 * and that bundle searches each base name's properties bundle for the key. format and
 * formatWithLocale feed the looked-up pattern to MessageFormat, so with the pattern "{0} lignes"
 * and the argument 3 the result is "3 lignes". A key that is not found never raises an error to
 * the caller and returns a bracketed placeholder instead.
 */
package com.garverel.commun.i18n;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Manage localized messages. Localized jar resources are found through the classpath.
 */
public class Messages
{
	/**
	 * Read on every key search, so a base name added after a locale's bundle was built still
	 * applies to it. When several base names hold the key, the first one in this set's iteration
	 * order wins.
	 */
	private Set<String> bundleNames = new HashSet<String>();
	private Map<Locale, LocalizedBundle> bundlesByLocale = new HashMap<Locale, LocalizedBundle>();
	/**
	 * Built eagerly, and its constructor registers the default base name before any lookup runs.
	 */
	private static Messages instance = new Messages();

    private static final String DEFAULT_BASE_NAME = "lang.strings";
	
	private Messages()
	{
		addBundleName(DEFAULT_BASE_NAME);
	}
	
	public static Messages getInstance()
	{
		return instance;
	}
	
	public void addBundleName(String string) 
	{
		bundleNames.add(string);
	}

    /**
     * Resolve a localized String from its key
     * @param key the key
     * @return the localized string
     */
    public static String getLocalizedString(String key)
    {
    	return lookup(key, Locale.getDefault());
    }

    /** Same as getLocalizedString, under the shorter names some screens use */
    public static String get(String key)
    {
        return getLocalizedString(key);
    }

    public static String getString(String key)
    {
        return getLocalizedString(key);
    }

    /**
     * Reuses the cached bundle for the locale or creates and caches one. When a key is absent,
     * getString throws MissingResourceException; this and any other exception turn into a
     * placeholder, so the key "titre" under Locale.FRANCE gives "[fr_FR:titre]".
     */
    public static String lookup(String key, Locale locale)
    {
        try
        {
            ResourceBundle bundle = instance.bundlesByLocale.get(locale);
            if (bundle == null) bundle = instance.createBundle(locale);
            return bundle.getString(key);
        }
        catch (Exception e)
        {
            return "[" + locale + ":" + key + "]";
        }
    }

    /**
     * Format a message localized with the values of given arguments
     * @param key the ResourceBundle key
     * @param args the arguments
     * @return the String
     */
    public static String format(String key, Object ... args)
    {
    	return MessageFormat.format(getLocalizedString(key), args);
    }

    /**
     * Format a message localized with the values of given arguments
     * @param key the ResourceBundle key
     * @param args the arguments
     * @return the String
     */
    public static String formatWithLocale(String key, Locale locale, Object ... args)
    {
        Object[] resolvedArgs = new Object[args.length];
        // A String argument of the form "key:nom" is replaced by the text of "nom" looked up in
        // the same locale; every other argument passes through unchanged.
        for (int i = 0; i < args.length; i++) resolvedArgs[i] = resolveArgument(locale, args[i]);
    	return MessageFormat.format(lookup(key, locale), resolvedArgs);
    }

    private static Object resolveArgument(Locale locale, Object object)
    {
        if (object instanceof String && ((String)object).startsWith("key:"))
        {
            return lookup(((String)object).substring(4), locale);
        }
        else
        {
            return object;
        }
    }

	protected ResourceBundle createBundle(Locale locale2)
	{
		LocalizedBundle localizedBundle = new LocalizedBundle(locale2);
		bundlesByLocale.put(locale2, localizedBundle);
		return localizedBundle;
	}

	private class LocalizedBundle extends ResourceBundle
	{
		private Locale locale;
		private Map<String, PropertyResourceBundle> bundleCache = new HashMap<String, PropertyResourceBundle>();

        private LocalizedBundle(Locale locale)
		{
			this.locale = locale;
		}

		/**
		 * Only successful loads are cached. A missing base name returns null without being stored,
		 * so it is tried again on each later search.
		 */
		private PropertyResourceBundle loadBundle(String baseName)
		{
			try
			{
                PropertyResourceBundle propertyResourceBundle = bundleCache.get(baseName);
                if (propertyResourceBundle == null)
				{
                    propertyResourceBundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle(baseName, locale);
                    bundleCache.put(baseName, propertyResourceBundle);
				}
                return propertyResourceBundle;
			}
			catch (MissingResourceException e)
			{
				return null;
			}
		}

		@Override
		protected Object handleGetObject(String key)
		{
			for (String bundleName : bundleNames)
			{
				PropertyResourceBundle bundle = loadBundle(bundleName);
				if (bundle != null)
				{
					Object object = bundle.handleGetObject(key);
					if (object != null) return object;
				}
			}
			// Returning null makes ResourceBundle.getString throw, which lookup converts to the
			// placeholder.
			return null;
		}

		@Override
		public Enumeration<String> getKeys()
		{
			// Enumerates no keys, so only direct key access through getString works on these
			// bundles.
			return Collections.emptyEnumeration();
		}

	}
}
