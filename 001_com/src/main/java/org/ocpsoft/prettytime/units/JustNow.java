/*
 * Sets a maximum quantity of 60,000 instead of a per-unit length and gives "JustNow" as its
 * resource key prefix.
 */
package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

public class JustNow extends ResourcesTimeUnit implements TimeUnit
{
   public JustNow()
   {
      setMaxQuantity(60 * 1000L);
   }

   @Override
   protected String getResourceKeyPrefix()
   {
      return "JustNow";
   }
}
