/*
 * Ant task that rewrites the region between a fixed begin tag and end tag in a named file. execute
 * reads the whole file through readFile and passes the text to updateContents to swap in the
 * configured text. It then renames the existing file to a ".bak" copy and writes the new text
 * under the original name. The file name, text and indent come from the setters, which Ant calls
 * before execute.
 */
package com.selnolia.tools.ant.taskdefs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class SetFileContents extends Task
{
  /**
   * Indentation is taken as a prefix of this string, so an m_indent longer than it makes substring
   * throw.
   */
  private static String s_indentString = "                                                                                                                          ";
  private static final String startBlock = "<!--BEGIN:com.selnolia.tools.ant.taskdefs.SetFileContents (do not modify this tag) -->";
  private static final String endBlock = "<!--END:com.selnolia.tools.ant.taskdefs.SetFileContents (do not modify this tag) -->";
  private String m_fileName = null;
  private String m_replacementText = "";
  private int m_indent = 0;     

  public void init()
  {
  }

  public void setIndent (int nIndent)
  {
      m_indent = nIndent;
  }

  public void setText (String text)
  {
      m_replacementText = text;
  }

  public void setFileName (String fileName)
  {
      m_fileName = fileName;
  }

  private String readFile (String fileName)
  {
    StringBuffer sb = new StringBuffer();
    String data = null;
    try
    {
      FileReader fin = new FileReader (fileName);
      char[] buffer = new char [8192];
      int nRead = 0;
      while ((nRead = fin.read (buffer)) > 0)
      {
	      sb.append (buffer, 0, nRead);
      }
      fin.close();
      data = sb.toString();
    }
    catch (Exception e)
    {
      // Returning null tells execute the file could not be read, so nothing is written.
      System.out.println ("Unable to read '" + fileName + "'");
    }
    return data;
  }


  private void writeFile (String fileName, String contents)
  {
    try
    {
      FileWriter fout = new FileWriter (fileName);
	  fout.write (contents);
      fout.flush();
      fout.close();
    }
    catch (Exception e)
    {
      throw new BuildException ("Unable to update '" + fileName + "'", e);
    }
  }

  private String updateContents (String contents)
  {
      String updateContents = contents;
      int nStart, nEnd;
      // The contents come back unchanged unless the end tag appears at or after the begin tag.
      if (0 <= (nStart = contents.indexOf (startBlock)))
      {
	  if (0 <= (nEnd = contents.indexOf (endBlock, nStart)))
	  {
	     StringBuffer sb = new StringBuffer();
	     // With indent 2 and text "x", "A<begin>old<end>B" becomes "A<begin>\n  x\n  <end>B":
	     // everything between the tags is dropped, and substring(nEnd) keeps the end tag.
	     sb.append(contents.substring (0, nStart + startBlock.length()))
	       .append("\n");
	      if (m_replacementText.length() > 0)
	      {
		  if (m_indent > 0)
		      sb.append(s_indentString.substring (0, m_indent));
		  sb.append(m_replacementText)
		    .append("\n");
	      }
	      // The end tag is indented even when the replacement text is empty.
	      if (m_indent > 0)
		  sb.append(s_indentString.substring (0, m_indent));
	      sb.append(contents.substring (nEnd));
	      updateContents = sb.toString();
          }
      }
      return updateContents;
  }


  public void execute() throws BuildException
  {
      File f = new File (m_fileName);
      String data = readFile(m_fileName);
      if (data != null)
      {
	  data = updateContents(data);
	  if (f.exists())
	  {
              // Any earlier backup is deleted so the rename can take its name, and the write below
              // then recreates the file.
              File oldFile = new File(m_fileName + ".bak");
              if (oldFile.exists())
      	      {
                  oldFile.delete();
                  f.renameTo(oldFile);
      	      }
              else
              {
                  f.renameTo(oldFile);
              }
	  }
	  
	  writeFile(m_fileName, data);
	  
      }
      else
      {
	  System.out.println ("Couldn't open '" + m_fileName + "'");
      }

  }
}
