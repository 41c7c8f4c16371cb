/*
 * Defines a time unit of 31,556,925,960 milliseconds per unit, with "Year" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Year extends ResourcesTimeUnit implements TimeUnit
{
   public Year()
   {
      setMillisPerUnit(31556925960L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Year";
   }
}
