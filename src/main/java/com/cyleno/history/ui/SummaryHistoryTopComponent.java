package com.cyleno.history.ui;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.ui.simulation.SimulatorSubComponent;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Window with the history of the selected draws: sum overview, charts and draw simulation.
 */
public final class SummaryHistoryTopComponent extends AbstractTopComponent {

    private static final String PREFERRED_ID = "SummaryHistoryTopComponent"; //NOI18N
    private static SummaryHistoryTopComponent instance;

    public SummaryHistoryTopComponent() {
        setName(NbBundle.getMessage(SummaryHistoryTopComponent.class, "CTL_SummaryHistoryTopComponent"));
        setToolTipText(NbBundle.getMessage(SummaryHistoryTopComponent.class, "HINT_SummaryHistoryTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/history/resources/summary_history.png", true)); //NOI18N
    }

    /**
     * The singleton instance, e.g. for the layer's open action. Use {@link #findInstance()} otherwise.
     */
    public static synchronized SummaryHistoryTopComponent getDefault() {
        if (null == instance) {
            instance = new SummaryHistoryTopComponent();
        }
        return instance;
    }

    /**
     * The window instance. The window is never persisted, so it is always the singleton.
     */
    public static SummaryHistoryTopComponent findInstance() {
        return getDefault();
    }

    /**
     * Shows the tab with the sum overview.
     */
    public void showSumsOverview() {
        activateTab(SumOverviewComponent.class);
    }

    @Override
    protected String[] createSwitcherLabels() {
        return new String[]{
            NbBundle.getMessage(SummaryHistoryTopComponent.class, "Tab_SUM_OVERVIEW"),
            NbBundle.getMessage(SummaryHistoryTopComponent.class, "Tab_CHARTS"),
            NbBundle.getMessage(SummaryHistoryTopComponent.class, "Tab_SIMULATION")
        };
    }

    @Override
    AbstractSubComponent[] createSubComponents(HistoryCalculator calculator, DrawFilter drawFilter) {
        return new AbstractSubComponent[]{
            new SumOverviewComponent(calculator, drawFilter),
            new ChartsComponent(calculator, drawFilter),
            SimulatorSubComponent.createDefault(calculator)
        };
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
}
