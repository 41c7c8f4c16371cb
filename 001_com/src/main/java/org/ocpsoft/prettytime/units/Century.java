/*
 * Defines a time unit of 3,155,692,597,470 milliseconds, ten times the Decade length, with
 * "Century" as its resource key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Century extends ResourcesTimeUnit implements TimeUnit
{

   public Century()
   {
      setMillisPerUnit(3155692597470L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Century";
   }
}
