/*
 * Defines a time unit of 86,400,000 milliseconds (60*60*24*1000) with "Day" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Day extends ResourcesTimeUnit implements TimeUnit
{
   public Day()
   {
      setMillisPerUnit(60 * 60 * 24 * 1000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Day";
   }
}
