package com.zallador.common.resourceutilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for easier resource loading.
 * Resolved resource locations are cached.
 */
public class ResourceLocator {
	
	/**
	 * This is the key for the location cache: the same resource name under two class loaders
	 * resolves separately. Both fields must be non-null for equals and hashCode;
	 * getAllResourceLocations substitutes its own loader for null before building a key.
	 */
	protected static class CacheKey {
		
		protected String resourceName = null;
		protected ClassLoader classLoader = null;
		
		public CacheKey (String resourceName, ClassLoader classLoader) {
			this.resourceName = resourceName;
			this.classLoader = classLoader;
		}
		
		public boolean equals(Object other) {
			boolean isEqual = false;
			if (other instanceof CacheKey) {
				CacheKey otherCacheKey = (CacheKey)other;
				isEqual = resourceName.equals(otherCacheKey.resourceName);
				isEqual &= classLoader.equals(otherCacheKey.classLoader);
			}
			return isEqual;
		}

		public int hashCode() {
			// The hash combines both parts, e.g. name hash 100 and loader hash 2 give 100 + 26 =
			// 126.
			return resourceName.hashCode() + 13 * classLoader.hashCode(); 
		}

		public String toString() {
			StringBuffer buffer = new StringBuffer("CacheKey[");
			buffer.append(resourceName);
			buffer.append(", ");
			buffer.append(classLoader);
			buffer.append("]");
			return buffer.toString();
		}
	}
	
	/**
	 * This pairs a resolved URL with the locale of the name it was found under. The unlocalized
	 * file carries Locale("","").
	 */
	public static class ResourceLocation {
		
		URL url = null;
		Locale locale = null;
		
		public ResourceLocation(URL url, Locale locale) {
			this.url = url;
			this.locale = locale;
		}
		
		/**
		 * Returns the URL of this resource.
		 * 
		 * @return	the URL of this resource
		 */
		public URL getURL() {
			return url;
		}
		
		/**
		 * Returns the Locale of this resource.
		 * 
		 * @return	the Locale of this resource
		 */
		public Locale getLocale() {
			return locale;
		}
		
		/**
		 * Compares this <code>ResourceLocation</code> with another Object.
		 * 
		 * @param	other the other object to compare to
		 * @return	<code>true</code> if obj represents a <code>ResourceLocation</code>
		 * 			with the same URL and <code>Locale</code>, <code>false</code>
		 * 			else
		 */
		public boolean isEqual(Object other) {
			
			boolean isEqual = false;
			if (other instanceof ResourceLocation) {
				ResourceLocation otherLocation = (ResourceLocation)other;
				isEqual = getURL().equals(otherLocation.getURL());
				isEqual &= getLocale().equals(otherLocation.getLocale());
			}
			return isEqual;
		}
		
		/**
		 * Returns the hashcode of this <code>ResourceLocation</code>.
		 * 
		 * @return	the hashcode of this <code>ResourceLocation</code>
		 */
		public int hashCode() {
			// URL and locale must both be non-null or this throws NullPointerException; names
			// built by getLocalizedResourceNames always carry a locale.
			return getURL().hashCode() + 13 * getLocale().hashCode(); 
		}
	}
	
	/**
	 * This is a candidate resource path before class-loader resolution, tagged with the locale it
	 * stands for.
	 */
	public static class LocalizedResourceName {
		
		String name = null;
		Locale locale = null;
		
		public LocalizedResourceName(String name, Locale locale) {
			this.name = name;
			this.locale = locale;
		}

		/**
		 * Returns the name of this resource.
		 * 
		 * @return	the name of this resource
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the Locale of this resource.
		 * 
		 * @return	the Locale of this resource
		 */
		public Locale getLocale() {
			return locale;
		}
		
		/**
		 * Compares this <code>LocalizedResourceName</code> with another Object.
		 * 
		 * @param	other the other object to compare to
		 * @return	<code>true</code> if obj represents a <code>LocalizedResourceName</code>
		 * 			with the same name and <code>Locale</code>, <code>false</code>
		 * 			else
		 */
		public boolean isEqual(Object other) {
			
			boolean isEqual = false;
			if (other instanceof LocalizedResourceName) {
				LocalizedResourceName otherResource = (LocalizedResourceName)other;
				isEqual = getName().equals(otherResource.getName());
				isEqual &= getLocale().equals(otherResource.getLocale());
			}
			return isEqual;
		}
		
		/**
		 * Returns the hashcode of this <code>LocalizedResourceName</code>.
		 * 
		 * @return	the hashcode of this <code>LocalizedResourceName</code>
		 */
		public int hashCode() {
			// Name and locale must both be non-null here.
			return getName().hashCode() + 13 * getLocale().hashCode(); 
		}

		public String toString() {
			StringBuffer buffer = new StringBuffer("LocalizedResourceName[");
			buffer.append(getName());
			buffer.append(", ");
			buffer.append(getLocale());
			buffer.append("]");
			return buffer.toString();
		}
	}		
	
    /**
     * Cache for resource locations  
     */	
	protected static SoftCache<CacheKey, ResourceLocation> cache = null;
	
	/**
	 * Convenience method for <code>ResourceLocator.getResourceLocation(name, extension, null, null)</code>.
	 * 
	 * @param name          the name of the resource to find
	 * @param extension     the extension of the resource or <code>null</code>            
	 * @return              an ResourceLocation representing the resource which name is composed of
	 * 						<code>name</code> plus the optional extension
	 */
	public static ResourceLocation getResourceLocation(String name, String extension) {
		return getResourceLocation(name, extension, null, null);		
	}
	
	/**
	 * Computes the localized name for the resource <code>name</code> with extension
	 * <code>extension</code> for the given <code>classLoader</code> and returns the
	 * <code>ResourceLocation</code> of the resource.
	 * Convenience method for <code>ResourceLocator.getResourceLocation(name, extension, null, classLoader)</code>.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code>            
	 * @param classLoader	the ClassLoader used for resource lookup.
	 *                      If <code>null</code> the class loader of <code>ResourceLocator</code>
	 *						is used.
	 * @return            	a <code>ResourceLocation</code> representing the resource of which the name is
	 *						composed of <code>name</code> plus the addendum given by <code>locale</code> and
	 * 						by the optional extension <code>extension</code> or <code>null</code> if the
	 * 						desired resource cannot be found
	 */
	public static ResourceLocation getResourceLocation(String name, String extension, ClassLoader classLoader) {
		return getResourceLocation(name, extension, null, classLoader);		
	}
	
	/**
	 * Computes the localized name for the resource <code>name</code> with extension
	 * <code>extension</code> and the given <code>Locale</code>.
	 * Convenience method for <code>ResourceLocator.getResourceLocation(name, extension, locale, null)</code>.
	 * 
	 * @param name          the name of the resource to find
	 * @param extension     the extension of the resource or <code>null</code>			
	 * @param locale        the <code>Locale</code> for which to find a localized resource.
	 * 						if <code>locale</code> is <code>null</code> the default locale
	 * 						is used.
	 * @return              an ResourceLocation representing the resource which name is composed of
	 * 						<code>name</code> plus the addendum given by <code>locale</code> and
	 * 						by the optional extension <code>extension</code> or <code>null</code> if the
	 * 						desired resource cannot be found
	 */
	public static ResourceLocation getResourceLocation(String name, String extension, Locale locale) {
		return getResourceLocation(name, extension, locale, null);
	}
	
	/**
	 * Computes the localized name for the resource <code>name</code> with extension
	 * <code>extension</code> and the given <code>Locale</code> for the given <code>classLoader</code>
	 * and returns the <code>ResourceLocation</code> of the resource.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code>			
	 * @param locale		the <code>Locale</code> for which to find a localized resource or
	 *						or <code>null</code> for the default locale
	 * @param classLoader	the ClassLoader used for resource lookup.
	 *                      If <code>null</code> the class loader of <code>ResourceLocator</code>
	 *						is used.
	 * @return            	a <code>ResourceLocation</code> representing the resource of which the name is
	 *						composed of <code>name</code> plus the addendum given by <code>locale</code> and
	 * 						by the optional extension <code>extension</code> or <code>null</code> if the
	 * 						desired resource cannot be found
	 */
	public static ResourceLocation getResourceLocation(String name, String extension, Locale locale,
													 ClassLoader classLoader) {
		ResourceLocation resourceLocation = null;

		// get all resource infos availble for the given name
		List<ResourceLocation> resourceLocationList = getAllResourceLocations(name, extension, locale, classLoader);

		// set the desired resource location
		if (resourceLocationList.size() > 0) {
			// The first element is the most specific location found. The result is null when none
			// exist.
			resourceLocation = resourceLocationList.get(0);
		}
		
		// return the most specified resource location
		return resourceLocation;		
	}
	
	/**
	 * Returns a list of <code>ResourceLocation</code>s for the resource <code>name</code>.
	 * Convenience method for <code>ResourceLocator.getAllResourceLocations(name, extension, null, null)</code>.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code>            
	 * @return            	a <code>List<ResourceLocation></code> with all the <code>ResourceLocation</code>s for all
	 *						localizations of the resource represented by the parameter <code>name</code>
	 */
	public static List<ResourceLocation> getAllResourceLocations(String name, String extension) {
		return getAllResourceLocations(name, extension, null, null);		
	}
	
	/**
	 * Returns a list of <code>ResourceLocation</code>s for the resource <code>name</code> that are
	 * available for the given <code>classLoader</code>.
	 * Convenience method for <code>ResourceLocator.getAllResourceLocations(name, extension, null, classLoader)</code>.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code>            
	 * @param classLoader	the ClassLoader used for resource lookup.
	 *                      If <code>null</code> the class loader of <code>ResourceLocator</code>
	 *						is used.
	 * @return            	a <code>List<ResourceLocation></code> with the <code>ResourceLocation</code>s for all
	 *						localizations available through <code>classLoader</code> of the resource
	 *						represented by the parameter <code>name</code>
	 */
	public static List<ResourceLocation> getAllResourceLocations(String name, String extension,
															   ClassLoader classLoader) {
		return getAllResourceLocations(name, extension, null, classLoader);		
	}
	
	/**
	 * Returns a list of <code>ResourceLocation</code>s for the resource <code>name</code>
	 * for all <code>Locale</code>s below and including <code>locale</code>.
	 * Convenience method for <code>ResourceLocator.getAllResourceLocations(name, extension, locale, null)</code>.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code>            
	 * @param locale		the <code>Locale</code> for which to find a localized resource.
	 * 						if <code>locale</code> is <code>null</code> the default locale
	 * 						is used.
	 * @return            	a <code>List<ResourceLocation></code> with the <code>ResourceLocation</code>s
	 * 						for all localizations of the resource represented by the parameter <code>name</code>
	 * 						for the <code>Locale</code> <code>locale</code> or less
	 * 						specialized <code>Locale</code>s.
	 */
	public static List<ResourceLocation> getAllResourceLocations(String name, String extension,
															   Locale locale) {
		return getAllResourceLocations(name, extension, locale, null);		
	}
	
	/**
	 * Returns a list of <code>ResourceLocation</code>s for the resource <code>name</code>
	 * for all <code>Locale</code>s below and including <code>locale</code> and that are
	 * available for the given <code>classLoader</code>.
	 *
	 * @param name			the name of the resource to find
	 * @param extension		the extension of the resource or <code>null</code> 
	 * @param locale		the <code>Locale</code> for which to find a localized resource.
	 *						if <code>locale</code> is <code>null</code> the default locale
	 * 						is used.
	 * @param classLoader	the ClassLoader used for resource lookup.
	 *						If <code>null</code> the class loader of <code>ResourceLocator</code>
	 *						is used.
	 * @return            	a <code>List<ResourceLocation></code> with the <code>ResourceLocation</code>s
	 *						for all localizations available through <code>classLoader</code> of the resource
	 *						represented by the parameter <code>name</code> for the <code>Locale</code>
	 *						<code>locale</code> or less specialized <code>Locale</code>s.
	 */
	public static synchronized List<ResourceLocation> getAllResourceLocations(String name, String extension,
																			  Locale locale,
																			  ClassLoader classLoader) {
	
		// The method is synchronized because the static cache is created lazily and updated here.
		List<ResourceLocation> resourceLocationList = new ArrayList<ResourceLocation>();

		// get all resource names available for the given name
		List<LocalizedResourceName> localizedResourceNameList = getLocalizedResourceNames(name, extension, locale);

		// use the own class loader if none is given
		if (classLoader == null) {
			classLoader = ResourceLocator.class.getClassLoader();
		}

		ResourceLocation resourceLocation = null;
		for (LocalizedResourceName localizedResourceName : localizedResourceNameList) {
			String localizedResourceNameName= localizedResourceName.getName();
			
			// create a new cache key
			CacheKey cacheKey = new CacheKey(localizedResourceNameName, classLoader);

			// check for a cached resource info, start with the most specified
			if (cache != null) {
				// Only resolved names are cached, so a name that was not found goes to the class
				// loader again on every call.
				resourceLocation = cache.get(cacheKey);
			}

			// if no valid resource location was found resolve the resrource via the class loader  
			if (resourceLocation == null) {
				// getResource returns null when the name is not visible to this loader.
				URL url = classLoader.getResource(localizedResourceNameName);
				if (url != null) {
     
					// create cache instance if necessary 
					if (cache == null) {
						cache = new SoftCache<CacheKey, ResourceLocation>();
					}
     
					resourceLocation = new ResourceLocation(url, localizedResourceName.getLocale());
					cache.put(cacheKey, resourceLocation);
				}
			}

			// if a valid resource location was found put it in the list
			if (resourceLocation != null) {
				// The list keeps the candidate order, most specific first, and skips names that
				// were not found.
				resourceLocationList.add(resourceLocation);
			}
		}

		// return the resource locations, most specified first
		return resourceLocationList;		
	}
	
	/**
	 * Computes the localized names for the resource <code>name</code> with extension
	 * <code>extension</code> and the given <code>Locale</code>.
	 * 
	 * @param name          the name of the resource to find
	 * @param extension     the extension of the resource or <code>null</code>            
	 * @param locale        the <code>Locale</code> for which to find a localized resource.
	 *                      If <code>locale</code> is <code>null</code> the names for the default
	 *						locale and the name without localization are returned.
	 * @return              a list of the resource names composed of
	 * 	                    <code>name</code> plus the addendum given by <code>locale</code> and
	 * 						by the optional extension <code>extension</code>
	 */
	static List<LocalizedResourceName> getLocalizedResourceNames(String name, String extension, Locale locale) {
		
		// A null name yields an empty list.
		List<LocalizedResourceName> localizedResourceNameList = new ArrayList<LocalizedResourceName>();

		if (name != null) {
			// in case absolute path is given, drop leading slash
			if (name.startsWith("/")) {
				// Class loader resource names are relative, so a leading slash is dropped. For
				// example "/com.x.Msgs" becomes "com/x/Msgs" after the dot replacement. The
				// extension must be passed separately, since any dot in name turns into a slash.
				name = name.substring(1);
			}
			// convert to a resource path
			name = name.replace('.','/');

			// add the names for the given locale
			getLocalizedResourceNames(name, extension, locale, localizedResourceNameList);
			// get the resources for the default locale if necessary
			if (locale == null || checkForDifferentLanguageOrLessSpecific(locale, Locale.getDefault())) {
				// Default-locale candidates follow the requested ones. For example, requesting
				// de_DE with default en_US appends Msgs_en_US and Msgs_en. Requesting fr with
				// default fr_FR adds nothing further. Names already listed are not added again.
				List<LocalizedResourceName> defaultNames = new ArrayList<LocalizedResourceName>();
				getLocalizedResourceNames(name, extension, Locale.getDefault(), defaultNames);
				for (LocalizedResourceName defaultName : defaultNames) {
					boolean listed = false;
					for (LocalizedResourceName listedName : localizedResourceNameList) {
						listed |= listedName.isEqual(defaultName);
					}
					if (!listed) {
						localizedResourceNameList.add(defaultName);
					}
				}
			}
			
			// the name without localization as least specialized one
			if (extension != null) {
				// The unlocalized name always comes last, e.g. "com/x/Msgs.xml" with an empty
				// locale.
				localizedResourceNameList.add(new LocalizedResourceName(name + "." + extension, new Locale("","")));
			}
			else {
				localizedResourceNameList.add(new LocalizedResourceName(name, new Locale("","")));
			}
		}
		
		return localizedResourceNameList;
	}
	
	/**
	 * Computes the localized names for the resource <code>name</code> with extension
	 * <code>extension</code> and the given <code>Locale</code>.
	 * 
	 * @param name          the name of the resource to find
	 * @param extension     the extension of the resource or <code>null</code>            
	 * @param locale        the <code>Locale</code> for which to find a localized resource.
	 *                      If <code>locale</code> is <code>null</code> no name is added.
	 * @param list			the list of resource names the localized names are added to
	 */
	protected static void getLocalizedResourceNames(String name, String extension, Locale locale,
													List<LocalizedResourceName> list) {
		
		// A null locale adds no names.
		if (locale != null) {
    	
			// set up a string buffer used for composing the localized name
			StringBuffer buffer = new StringBuffer();
			// decide about the localized name to use
			if (locale.getLanguage().length()>0 & locale.getCountry().length()>0 & locale.getVariant().length()>0) {
				// language, country, and variant have been set -> use the most specialized version
				buffer.setLength(0);
				buffer.append(name);
				buffer.append("_");
				buffer.append(locale.getLanguage());
				buffer.append("_");
				buffer.append(locale.getCountry());
				buffer.append("_");
				buffer.append(locale.getVariant());
				if (extension != null) {
					buffer.append(".");
					buffer.append(extension);
				}
				list.add(new LocalizedResourceName(buffer.toString(),
											   new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant())));
			}
			// The three checks are independent, not else-if, so a locale with language, country
			// and variant adds three names, most specific first. A variant without a country is
			// ignored, and a language-only locale adds just one name.
			if (locale.getLanguage().length()>0 & locale.getCountry().length()>0) {
				// language and country have been set -> use that version next
				buffer.setLength(0);
				buffer.append(name);
				buffer.append("_");
				buffer.append(locale.getLanguage());
				buffer.append("_");
				buffer.append(locale.getCountry());
				if (extension != null) {
					buffer.append(".");
					buffer.append(extension);
				}
				list.add(new LocalizedResourceName(buffer.toString(),
											   new Locale(locale.getLanguage(), locale.getCountry())));
			}
			if (locale.getLanguage().length()>0) {
				// language has been set -> use that version next
				buffer.setLength(0);
				buffer.append(name);
				buffer.append("_");
				buffer.append(locale.getLanguage());
				if (extension != null) {
					buffer.append(".");
					buffer.append(extension);
				}
				list.add(new LocalizedResourceName(buffer.toString(),
											   new Locale(locale.getLanguage(), "")));
			}
		}
	}	
	
	/**
	 * Checks if <code>toCheck</code> has a different language than <code>original</code>
	 * or is less specific than <code>original</code>.
	 * 
	 * @param	original	the reference <code>Locale</code>
	 * @param	toCheck		the <code>Locale</code> to check
	 * @return			<code>true</code> if <code>toCheck</code> has a
	 * 					different language or is less specific
	 * 					than <code>original</code>
	 */
	static boolean checkForDifferentLanguageOrLessSpecific(Locale original, Locale toCheck) {
		
		// The asserts only run with assertions enabled; otherwise null arguments throw
		// NullPointerException below.
		assert original != null : "Parameter 'original' must not be null";
		assert toCheck  != null : "Parameter 'toCheck' must not be null";
		
		boolean differentOrLessSpecific = true;
		
		// Examples: (de_DE, en_US) gives true because the language differs. (de_DE, de) gives true
		// because the country is missing. (de, de_DE) gives false. An original with an empty
		// language never counts as a language difference.
		differentOrLessSpecific = (original.getLanguage().length() > 0 && !original.getLanguage().equals(toCheck.getLanguage()));
		if (!differentOrLessSpecific) {
			differentOrLessSpecific = (original.getCountry().length() > 0 && toCheck.getCountry().length() == 0);
		}
		if (!differentOrLessSpecific) {
			differentOrLessSpecific = (original.getVariant().length() > 0 && toCheck.getVariant().length() == 0);
		}
		
		return differentOrLessSpecific;
	}
}
