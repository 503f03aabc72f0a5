/*
 * Ant task that splits a delimited list and runs a target once for each non-blank item through a
 * fresh antcall. Each call gets two parameters: the item itself and the part after its last slash.
 * The list, separator, parameter name and target come from the setters before execute runs.
 */
package com.selnolia.tools.ant.taskdefs;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;

public class ForEach extends Task {

	private String m_list = null;

	private String m_seperator = null;

	private String m_parmName = null;

	private String m_target = null;

	public void init() {
    }

	public void execute() throws BuildException {

		// StringTokenizer treats each character of the separator as a delimiter and skips empty
		// tokens.
		StringTokenizer tokenizer = new StringTokenizer(m_list, m_seperator);

		while (tokenizer.hasMoreTokens()) {
			String fileName = null;
			CallTarget jc = null;

			fileName = tokenizer.nextToken().trim();

			if (fileName.length() > 0) {
				jc = (CallTarget) getProject().createTask("antcall");
				jc.init();
				jc.setTarget(m_target);
				Property prop = jc.createParam();
				prop.setName(m_parmName);
				prop.setValue(fileName);
				prop = jc.createParam();
				prop.setName(m_parmName+".stripped");
				
				// Example: with parameter "file" and item "lib/a.jar", the call gets
				// file=lib/a.jar and file.stripped=a.jar; an item without "/" is passed unchanged
				// in both parameters.
				if (fileName.indexOf("/") >=0)
					prop.setValue(fileName.substring(fileName.lastIndexOf("/")+1));
				else
					prop.setValue(fileName);

				// Each antcall runs to completion before the next token is read, so items are
				// processed in list order.
				jc.execute();
			}
		}
	}

	public void setList(String list) {
		this.m_list = list;
	}

	public void setSeperator(String seperator) {
		this.m_seperator = seperator;
	}

	public void setParameterName(String parm) {
		this.m_parmName = parm;
	}

	public void setTarget(String target) {
		this.m_target = target;
	}
}
