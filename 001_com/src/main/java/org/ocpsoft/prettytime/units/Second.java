/*
 * Defines a time unit of 1,000 milliseconds per unit, with "Second" as its resource key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Second extends ResourcesTimeUnit implements TimeUnit
{
   public Second()
   {
      setMillisPerUnit(1000);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Second";
   }
}
