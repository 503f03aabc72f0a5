/*
 * Ant task that fails the build unless the configured language and country are both found in
 * Java's ISO code lists and the pair matches a locale the running JVM reports as available. Each
 * failing check throws a BuildException whose message names the wrong part or parts.
 */
package com.selnolia.tools.ant.taskdefs;

import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 *
 * Check whether specified locale is in the list of available locales.
 *
 */

public class LocaleValidation extends Task {

	/**
	 * Both fields default to empty, which matches no ISO code, so omitting either attribute makes
	 * the task fail.
	 */
	protected String country = "";
	protected String language = "";

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void execute() throws BuildException {
        boolean correctCountry = false;
        boolean correctLanguage = false;
        
        // Matching is exact and case-sensitive; getISOCountries returns upper-case two-letter
        // codes, so "us" is rejected while "US" passes.
        String[] isoCountries = Locale.getISOCountries();
        for(int i = 0; i < isoCountries.length; ++ i) {
            if (country.equals(isoCountries[i])) {
                correctCountry = true;
                break;
            }            
        }

        // getISOLanguages returns lower-case codes such as "en", so "EN" is rejected.
        String[] isoLanguages = Locale.getISOLanguages();
        for(int i = 0; i < isoLanguages.length; ++ i) {
            if (language.equals(isoLanguages[i])) {
                correctLanguage = true;
                break;
            }
        }
        
        // If both languge & country are wrong
        if (!correctCountry && !correctLanguage) {
            throw new BuildException("Error: wrong language '" + language 
                                     + "' and country '" + country + "'");
            
        //  If only language is wrong
        } else if(correctCountry && !correctLanguage) {
            throw new BuildException("Error: wrong language '" + language 
                                     + "'");
        //  If only country is wrong    
        } else if(!correctCountry && correctLanguage) {
            throw new BuildException("Error: wrong country '" + country 
                                     + "'");
        //  If both language & country are valid 
        } else {
	        // Example: language "en" and country "US" build the locale en_US, and its toString
	        // form appears in the error if no available locale matches.
	        Locale loc = new Locale(language, country);
	        
	        boolean found = false;
	        
	        Locale[] locs = Locale.getAvailableLocales();
	        for(int i = 0; i < locs.length; ++ i) {
	            // A match is decided by equal hash codes, and the loop stops at the first one
	            // found.
	            if (loc.hashCode() == locs[i].hashCode()) {
	                found = true;
	                break;
	            }
	        }
	        if (!found) {
        		throw new BuildException("Error: locale '" + loc.toString() + "' not found");
            }
        }
	}
}
