/*
 * Registers the standard-deviation history filter as a FilterProvider service and creates a new
 * StdDevSettings for each request.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=FilterProvider.class)
public class StdDevProvider extends FilterProvider {

   /** Creates a new instance of StdDevProvider */
   public StdDevProvider() {
      super(NbBundle.getMessage(StdDevProvider.class, "LBL_StdDevProvider"), 
            NbBundle.getMessage(StdDevProvider.class, "Descr_StdDevProvider"), 
            new HelpCtx("com.cyleno.history.filter.StdDevProvider"), 
            Utils.IMG_HISTORY_FILTER);
   }

   @Override
   public FilterSettings createFilterSettings(TicketConfig config) {
      // isSupported returns true for every config, so this null branch is never taken as the code
      // stands.
      if (!isSupported(config)) {
         return null;
      }
      return new StdDevSettings();
   }
   
  
   public boolean isSupported(TicketConfig config) {
      return true;
   }
}
