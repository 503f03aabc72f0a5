package com.selnolia.tools.ant.taskdefs;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Validate command line arguments
 * Usage:
 *
 *   <validate format="arg1,arg2" usage="usage"/>
 *
 * Counts the entries in the format and fails if the property "arg<count>"
 * (here "arg2") is not defined.
 */
public class Validate extends Task {
    protected String format = "";
    protected String usage = "";

    public Validate() {
    }

    public void setFormat(String format) {
	this.format = format;
    }

    public void setUsage(String usage) {
	this.usage = usage;
    }

    /**
     * Only the highest-numbered argument is checked. Format "a,b,c" gives 3 tokens, so "arg3" must
     * be set. Empty tokens are skipped, so "a,,b" counts 2.
     */
    public void execute() throws BuildException {
	// Count the expected arguments in the format
	StringTokenizer strToken = new StringTokenizer(format, ",");
	int expectedArgs = strToken.countTokens();
	validateArgs(expectedArgs);
    } // execute


    /**
     * Validate that the argument with the given index is defined
     *
     * @param argIndex
     * @exception BuildException
     */
    private void validateArgs(int argIndex) throws BuildException {
	Object oValue = getProject().getProperty("arg" + argIndex);
	if (oValue == null) {
	    throw new BuildException("Usage: " + usage);
	}
    }

}
