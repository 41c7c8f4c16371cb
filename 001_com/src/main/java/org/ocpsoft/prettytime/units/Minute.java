/*
 * Defines a time unit of 60,000 milliseconds (60*1000) with "Minute" as its resource key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Minute extends ResourcesTimeUnit implements TimeUnit
{
   public Minute()
   {
      setMillisPerUnit(60 * 1000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Minute";
   }
}
