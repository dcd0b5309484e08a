/*
 * Supplies a history filter provider whose settings are seeded from an optional Estimates object.
 * The constructor passes a display name, description, help context and icon to the base class.
 * createFilterSettings then builds DiffRangeSettings from the estimates when they are present, or
 * from defaults when they are not. Instances come only from the two static factories.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.impl.Estimates;

import java.io.IOException;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class DiffRangeProvider extends FilterProvider {

  private final transient Estimates estimates;

  private DiffRangeProvider(Estimates estimates) {
    super(NbBundle.getMessage(DiffRangeProvider.class, "Filter_SUMS_HISTORY"),
      NbBundle.getMessage(DiffRangeProvider.class, "Descr_Sums_History"),
      new HelpCtx("com.cyleno.history.filter.DiffRangeProvider"),
      HistoryFilterSettings.HISTORY_FILTER_ICON);
    this.estimates = estimates;
  }

  public boolean isSupported(TicketConfig config) {
    return true;
  }

  @Override
  public FilterSettings createFilterSettings(TicketConfig config) throws IOException {
    // Null here comes from the no-argument create(), and the resulting settings select every level
    // with 0..0 bounds.
    if (null != estimates) {
      return new DiffRangeSettings(estimates);
    } else {
      return new DiffRangeSettings();
    }
  }
  
  public static DiffRangeProvider create(Estimates estimates) {
    return new DiffRangeProvider(estimates);
  }

  public static FilterProvider create() {
    return new DiffRangeProvider(null);
  }

}
