/*
 * Declares an empty class whose main method does nothing.
 */
package com.selnolia.tools.upgrade;

public class FilesChart
{
   public FilesChart()
   {
   }


   public static void main (String[] args)
   {
   }

}
