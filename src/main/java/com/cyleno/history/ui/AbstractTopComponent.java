/*
 * Window that shows a draw selector above a multi-view of history sub-components and rebuilds the
 * content whenever the draw selection, the history settings or the open lottery changes. Opening
 * the window builds the content and registers lottery and settings listeners; closing removes them
 * and shows a no-lottery placeholder. Each non-empty selection creates a new HistoryCalculator,
 * which is passed to the subclass's createSubComponents and then, on a later event-dispatch turn,
 * to the shared EstimatesManager. The calculator is kept so that reactivating the window publishes
 * it again. Subclasses supply the tab labels and the sub-components.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.nodes.Node;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;
import org.openide.windows.TopComponentGroup;
import org.openide.windows.WindowManager;

public abstract class AbstractTopComponent extends CloneableTopComponent {

	private DrawSelector drawSelector;
	private LotteryListener lotteryListener;
	private final PropertyChangeListener drawSelectionListener;
	private final ChangeListener settingsListener;
	private MultiViewComponent multiview;
	/**
	 * Calculator behind the sub-components shown now; null after an empty selection or after
	 * closing, so componentActivated publishes nothing stale.
	 */
	private HistoryCalculator hc;

	public AbstractTopComponent() {
		initComponents();
		setMinimumSize(new Dimension(30,30));

		// Opening a lottery rebuilds the content, closing one shows the placeholder, and a close
		// request is never vetoed.
		lotteryListener = new LotteryListener() {
			@Override
			public void lotteryOpened() {
				switchAllContent(false);
			}

			@Override
			public boolean lotteryClosing(boolean isAppClosing, String reason) {
				return true;
			}

			@Override
			public void lotteryClosed() {
				switchAllContent(true);
			}
		};

		// Both this listener and the settings listener below rebuild the content through
		// drawSelectionChanged, and both do nothing while no selector exists because the content
		// is cleared.
		drawSelectionListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (null == drawSelector) {
					return;
				}
				drawSelectionChanged();
			}
		};
		settingsListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (null == drawSelector) {
					return;
				}
				drawSelectionChanged();
			}
		};

		// Under the Aqua look and feel the panels take the control background, and the window is
		// made opaque so that colour is painted.
		if (Utilities.isAquaLaF()) {
			panelDrawSelection.setBackground(Utilities.getControlBackground());
			panelContent.setBackground(Utilities.getControlBackground());
			panelBottom.setBackground(Utilities.getControlBackground());
			setBackground(Utilities.getControlBackground());
			setOpaque(true);
		}

	}


    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        panelDrawSelection = new javax.swing.JPanel();
        panelContent = new javax.swing.JPanel();
        panelBottom = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        panelDrawSelection.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 5));
        panelDrawSelection.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(panelDrawSelection, gridBagConstraints);

        panelContent.setBackground(UIManager.getDefaults().getColor("Table.background"));
        panelContent.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(panelContent, gridBagConstraints);

        panelBottom.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(panelBottom, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public int getPersistenceType() {
        // The window is never restored across sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void componentOpened() {
		// Builds the content for the current lottery state first, then subscribes so that later
		// lottery and settings changes rebuild it.
		switchAllContent(false);
        LotteryManager.getDefault().addListener(lotteryListener);
        SettingsImpl.getDefault().addChangeListener(settingsListener);
    }

    @Override
    public void componentActivated() {
        TopComponentGroup group = WindowManager.getDefault().findTopComponentGroup("HistoryEstimates");//NOI18N
        if (null != group) {
            group.open();
        }
        // Republishes the calculator on each activation, so the estimates view follows the most
        // recently activated window with a selection.
        if(null != hc && null != drawSelector) {
            EstimatesManager.getDefault().setHistoryCalculator(hc, drawSelector.getDrawFilter(), drawSelector.getSelectedDraws());
        }
    }
    
    @Override
    public void componentClosed() {
        LotteryManager.getDefault().removeListener(lotteryListener);
        SettingsImpl.getDefault().removeChangeListener(settingsListener);
        switchAllContent(true);
		// After a reopen, nothing is published on activation until a new non-empty selection
		// creates a calculator.
		hc = null;
    }
    
	/**
	 * Returns null until the first non-empty selection has built the multiview.
	 */
	public<T extends AbstractSubComponent> T activateTab(Class<T> clazz) {
		if(null == multiview) {
			return null;
		}
		return multiview.<T>activateTab(clazz);
	}
    
	protected abstract String[] createSwitcherLabels();
	
	abstract AbstractSubComponent[] createSubComponents(HistoryCalculator calculator, DrawFilter drawFilter);
	
    private void switchAllContent(boolean clear) {
        panelContent.removeAll();
        setActivatedNodes(new Node[0]);
        // With no current ticket package the placeholder is forced even when content was
        // requested, e.g. componentOpened while no lottery is loaded.
        clear = clear || !isLotteryAvailable();
        if (! clear) {
			// The first time, only the selector is created and the content panel stays empty until
			// the selector fires a property change; with an existing selector, its current
			// selection is rendered immediately.
			if(null == drawSelector) {
				initContent();
			} else {
				drawSelectionChanged();
			}
        } else {
            // Detaches the listener before dropping the selector, so the old selector can no
            // longer rebuild this window.
            if(null != drawSelector) {
                drawSelector.removePropertyChangeListener(drawSelectionListener);
                drawSelector = null;
            }
			panelDrawSelection.removeAll();
            panelContent.add(ControlsFactory.createNoLotteryComponent(), BorderLayout.CENTER);
        }
        // The selector and the bottom bar are hidden whenever the placeholder is shown.
        panelBottom.setVisible(! clear);
        panelDrawSelection.setVisible(! clear);
        invalidate();
        revalidate();
        repaint();
    }

    private boolean isLotteryAvailable() {
        return null != TicketPackage.getCurrent();
    }

    private void initContent() {
        drawSelector = ControlsFactory.createDefaultDrawSelector();
		panelDrawSelection.add(drawSelector.getComponent(), BorderLayout.CENTER);
        drawSelector.addPropertyChangeListener(drawSelectionListener);
    }

    protected final void drawSelectionChanged() {
        final DrawFilter filter = drawSelector.getDrawFilter();
        final List<Draw> selectedDraws = drawSelector.getSelectedDraws();
        
        panelContent.removeAll();
        // With no draws selected, the no-data component replaces the tabs and the calculator is
        // dropped.
        if(selectedDraws.isEmpty()) {
            panelContent.add(ControlsFactory.createNoDataComponent());
            panelBottom.setVisible(false);
            hc = null;
        } else {
            // A new calculator is built on every change, using the current settings and no task
            // controller.
            final HistoryCalculator calculator = ApiAccessor.DEFAULT.createHistoryCalculator(filter, Settings.getCurrent(), TaskControllerImpl.NONE);

            // Preferences live in a node for the concrete subclass under the lottery's
            // preferences, so each window type keeps its own multiview state.
            Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), getClass());
			multiview = new MultiViewComponent(createSwitcherLabels(), createSubComponents(calculator, filter),prefs);
            panelContent.add(multiview, BorderLayout.CENTER);
            panelBottom.setVisible(true);

            // Publishing is deferred and skipped if the window is no longer showing; the captured
            // final values make sure this call publishes exactly this selection.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if(! isShowing()) {
                        return;
                    }
                    EstimatesManager.getDefault().setHistoryCalculator(calculator, filter, selectedDraws);
                }
            });
			// Stored at once, even though publishing happens later, so componentActivated can use
			// it.
			hc = calculator;
        }
        invalidate();
        revalidate();
        repaint();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelContent;
    private javax.swing.JPanel panelDrawSelection;
    // End of variables declaration//GEN-END:variables
}
