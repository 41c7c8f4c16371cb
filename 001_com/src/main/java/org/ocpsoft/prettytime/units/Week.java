/*
 * Defines a time unit of 604,800,000 milliseconds, seven Day lengths, with "Week" as its resource
 * key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Week extends ResourcesTimeUnit implements TimeUnit
{
   public Week()
   {
      setMillisPerUnit(7 * 24 * 60 * 60 * 1000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Week";
   }
}
