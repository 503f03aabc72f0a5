package com.selnolia.tools.ant.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.AntMimic;

/**
 * Calls a target in the given build file. If the build file does not exist
 * or does not define the target, the default target is called in the current
 * project's build file instead.
 *
 * @params target=<target> Target to call in the given build file.
 * @params defaulttarget=<target> Target to call if the target is not located
 *                                in the given build file.
 */
public class TargetCaller extends AntMimic {
	protected String defaultTarget;

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute()
		throws BuildException
	{
	    /* Save the current values */
		File dir = this.dir;
		// These are saved because the default-target path overwrites them through the setters. The
		// finally block restores them so a later run sees the configured values.
		String antFile = this.antFile;
		String target = this.target;

		boolean useDefaultTarget = true;

	    try
		{
             /* First check the current Buildfile
			  * If it exists we will locate the target, if not we have
			  * to go with the DefaultTarget target.
			  */
			 if (new File( this.antFile).exists())
             {
 			    // The project is loaded only to look up its target names. It runs only if the
 			    // target is defined.
 			    execute_prepareProject( dir);
                if (newProject.getTargets().keySet().contains(this.target))
				{
					useDefaultTarget = false;
					execute_executeProject();
				}
				 else
					 useDefaultTarget = true;
        }

		// The fallback runs in the calling project's base directory and its own build file, taken
		// from "ant.file".
		if (useDefaultTarget)
		{
			 /* The target was not found, instead use
			  * default target
			  */
			 execute_clearInformation();
             File baseDir = getProject().getBaseDir();
			 super.setDir( baseDir);
			 super.setAntfile( getProject().getProperty( "ant.file"));
		     super.setTarget( defaultTarget);
             execute_prepareProject (baseDir);
             execute_executeProject();
		 }
	  } finally
	  {
		 /* Make sure to restore original values */
	     execute_clearInformation();
		 this.dir = dir;
		 this.antFile = antFile;
		 this.target = target;
	  }
	}

	public void setDefaultTarget( String defaultTarget)
	{
	    this.defaultTarget = defaultTarget;
	}

}
