/*
 * Abstract source of table model extensions for a single number history or for a calculator's
 * summary.
 */
package com.cyleno.history.api;

import com.cyleno.ui.api.TableModelExtension;

public abstract class HistoryExtensionProvider {

    public abstract TableModelExtension createNumberHistoryExtension(NumberHistory numberHistory);

    public abstract TableModelExtension createSummaryHistoryExtension(HistoryCalculator calc);
}
