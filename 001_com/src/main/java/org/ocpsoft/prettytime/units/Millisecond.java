/*
 * Defines the smallest unit here, one millisecond per unit, with "Millisecond" as its resource key
 * prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class Millisecond extends ResourcesTimeUnit implements TimeUnit
{
   public Millisecond()
   {
      setMillisPerUnit(1);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "Millisecond";
   }
}
