/*
 * Defines a time unit of 3,600,000 milliseconds (60*60*1000) with "Hour" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Hour extends ResourcesTimeUnit implements TimeUnit
{
   public Hour()
   {
      setMillisPerUnit(60 * 60 * 1000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Hour";
   }
}
