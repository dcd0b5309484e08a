package com.cyleno.history.ui;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Window with the number history and the segmentation after the latest selected draw.
 */
public final class LatestHistoryTopComponent extends AbstractTopComponent {

    private static final String PREFERRED_ID = "LatestHistoryTopComponent"; //NOI18N
    private static LatestHistoryTopComponent instance;

    public LatestHistoryTopComponent() {
        setName(NbBundle.getMessage(LatestHistoryTopComponent.class, "CTL_LatestHistoryTopComponent"));
        setToolTipText(NbBundle.getMessage(LatestHistoryTopComponent.class, "HINT_LatestHistoryTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/history/resources/latest_history.png", true)); //NOI18N
    }

    /**
     * The singleton instance, e.g. for the layer's open action. Use {@link #findInstance()} otherwise.
     */
    public static synchronized LatestHistoryTopComponent getDefault() {
        if (null == instance) {
            instance = new LatestHistoryTopComponent();
        }
        return instance;
    }

    /**
     * The window instance. The window is never persisted, so it is always the singleton.
     */
    public static LatestHistoryTopComponent findInstance() {
        return getDefault();
    }

    @Override
    protected String[] createSwitcherLabels() {
        return new String[]{
            NbBundle.getMessage(LatestHistoryTopComponent.class, "Tab_NUMBER_HISTORY"),
            NbBundle.getMessage(LatestHistoryTopComponent.class, "Tab_SEGMENTATION")
        };
    }

    @Override
    AbstractSubComponent[] createSubComponents(HistoryCalculator calculator, DrawFilter drawFilter) {
        return new AbstractSubComponent[]{
            NumberHistoryComponent.create(calculator),
            SegmentationComponent.create(calculator)
        };
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
}
