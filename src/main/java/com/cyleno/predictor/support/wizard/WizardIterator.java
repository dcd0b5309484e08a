/*
 * Builds and runs a two- or three-step wizard over a PredictionSetup. show first loads the setup
 * so that the predictor list can preselect the stored predictor. It then wraps the draw selector
 * and the predictor list in Step panels, whose problem() decides validity and supplies the error
 * message; listeners on the selector and the list re-validate after each edit. Only when the
 * dialog ends with Finish are the chosen draw filter and predictor handed to setup.finish, which
 * stores them. Any other close leaves the setup as loaded.
 */
package com.cyleno.predictor.support.wizard;

import com.cyleno.predictor.api.Predictor;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * The prediction wizard: choose the draws, then the predictor, then (optionally) the setup's own panel.
 */
public class WizardIterator {

    private final PredictionSetup setup;
    private final WizardDescriptor.Panel<WizardDescriptor> customPanel;

    /**
     * @param customPanel a last step for the setup's own data, or null
     */
    public WizardIterator(PredictionSetup setup, WizardDescriptor.Panel<WizardDescriptor> customPanel) {
        this.setup = setup;
        this.customPanel = customPanel;
    }

    /** Shows the modal wizard; on Finish the setup takes and stores the choices. */
    public boolean show() {
        // This has to run before the list is built, because setSelectedValue below reads the
        // predictor that load restores.
        setup.load();

        final DrawSelector selector = ControlsFactory.createDefaultDrawSelector();
        JPanel drawsPanel = new JPanel(new BorderLayout(0, 8));
        drawsPanel.add(new JLabel(message("LBL_DrawsInfo")), BorderLayout.NORTH);
        JPanel selectorRow = new JPanel(new BorderLayout());
        selectorRow.add(selector.getComponent(), BorderLayout.NORTH);
        drawsPanel.add(selectorRow, BorderLayout.CENTER);
        final Step draws = new Step(message("LBL_StepDraws"), drawsPanel) {
            @Override
            String problem() {
                // At least two selected draws are required.
                return selector.getSelectedDraws().size() < 2 ? message("MSG_TwoDraws") : null;
            }
        };
        selector.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                draws.changed();
            }
        });

        // The list holds every registered predictor, in lookup order.
        final JList<Predictor> list = new JList<Predictor>(
                Lookup.getDefault().lookupAll(Predictor.class).toArray(new Predictor[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
                // Renders the predictor's display name instead of its toString.
                return super.getListCellRendererComponent(l, ((Predictor) value).getDisplayName(), index, sel, focus);
            }
        });
        // Preselects the restored predictor. If it is null nothing is selected, and the step stays
        // invalid until a choice is made.
        list.setSelectedValue(setup.getPredictor(), true);
        JPanel predictorPanel = new JPanel(new BorderLayout(0, 8));
        predictorPanel.add(new JLabel(message("LBL_PredictorInfo")), BorderLayout.NORTH);
        predictorPanel.add(new JScrollPane(list), BorderLayout.CENTER);
        final Step predictor = new Step(message("LBL_StepPredictor"), predictorPanel) {
            @Override
            String problem() {
                // Besides a selected predictor, the setup's own data must be valid. That check
                // runs only when the step is re-validated.
                return null == list.getSelectedValue() ? message("MSG_NoPredictor")
                        : setup.isDataValid() ? null : message("MSG_InvalidData");
            }
        };
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                predictor.changed();
            }
        });

        // Raw arrays are used because generic arrays cannot be created. A custom panel becomes the
        // last step.
        WizardDescriptor.Panel<WizardDescriptor>[] panels = null == customPanel
                ? new WizardDescriptor.Panel[] {draws, predictor}
                : new WizardDescriptor.Panel[] {draws, predictor, customPanel};
        String[] steps = new String[panels.length];
        for (int i = 0; i < panels.length; i++) {
            // Step names come from the component names, which Step's constructor sets. A custom
            // panel is listed under whatever name its own component has.
            steps[i] = panels[i].getComponent().getName();
        }
        // Each component carries the full step list and its own index, so the wizard shows the
        // numbered steps with the current one marked.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].getComponent() instanceof JComponent) {
                JComponent c = (JComponent) panels[i].getComponent();
                c.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
                c.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                c.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, true);
                c.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, true);
                c.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, true);
            }
        }

        WizardDescriptor wd = new WizardDescriptor(panels);
        wd.setTitleFormat(new MessageFormat("{0}")); //NOI18N
        wd.setTitle(message("LBL_Title"));
        DialogDisplayer.getDefault().createDialog(wd).setVisible(true);
        // Cancelling or closing the dialog returns false without touching the setup.
        if (wd.getValue() != WizardDescriptor.FINISH_OPTION) {
            return false;
        }
        // The choices are read straight from the controls, because the steps store nothing in
        // storeSettings.
        setup.finish(selector.getDrawFilter(), list.getSelectedValue());
        return true;
    }

    private static String message(String key) {
        return NbBundle.getMessage(WizardIterator.class, key);
    }

    /** A wizard step around a component; shows {@link #problem()} as the error message. */
    private abstract static class Step implements WizardDescriptor.Panel<WizardDescriptor> {

        private final ChangeSupport changes = new ChangeSupport(this);
        private final JComponent component;
        /**
         * This stays null until the wizard first shows the step through readSettings.
         */
        private WizardDescriptor wizard;

        Step(String name, JComponent component) {
            this.component = component;
            component.setName(name);
        }

        /** Why the step cannot be left, or null. */
        abstract String problem();

        void changed() {
            // Until the wizard is known, only the listeners are told of a change. The error
            // message is set from readSettings onward.
            if (null != wizard) {
                wizard.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, problem());
            }
            // Listeners, among them the wizard, re-query isValid so that Next and Finish are
            // enabled or disabled.
            changes.fireChange();
        }

        @Override
        public Component getComponent() {
            return component;
        }

        @Override
        public HelpCtx getHelp() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void readSettings(WizardDescriptor settings) {
            // Keeps the descriptor for later error messages and validates at once, so the step
            // opens with its current message.
            wizard = settings;
            changed();
        }

        @Override
        public void storeSettings(WizardDescriptor settings) {
        }

        @Override
        public boolean isValid() {
            // The step is valid exactly when problem() finds nothing, the same check that supplies
            // the error message.
            return null == problem();
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            changes.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            changes.removeChangeListener(l);
        }
    }
}
