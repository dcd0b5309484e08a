/*
 * Builds the application's standard Swing controls through static factory methods. These are
 * spinners that commit each valid edit, split panes that keep their orientation and divider
 * position in module preferences, an add-ticket button tied to the current ticket package, a
 * wrapper around DefaultDrawSelector, gray message labels, and an options controller. The
 * controller and its AbstractOptionsPanel share the panel's package-private fields modified,
 * loading and changeListener. update() sets loading so that changed() calls made during load() are
 * ignored. The panel's changed() runs changeListener, which fires the controller's change events.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.filter.DefaultDrawSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.DefaultFormatter;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Creates the application's standard controls.
 */
public final class ControlsFactory {

    /**
     * Not instantiable; everything is reached through the static methods.
     */
    private ControlsFactory() {
    }

    /** A number spinner; see {@link #createSpinner(SpinnerModel)}. */
    public static JSpinner createSpinner() {
        return createSpinner(new SpinnerNumberModel());
    }

    /** A spinner that commits every valid edit, also after its model was replaced. */
    public static JSpinner createSpinner(SpinnerModel m) {
        // JSpinner calls createEditor from its constructor and again when a model is set without
        // an explicit editor, so the settings below are applied to every editor it builds.
        return new JSpinner(m) {
            @Override
            protected JComponent createEditor(SpinnerModel model) {
                JComponent res = super.createEditor(model);
                if (res instanceof JSpinner.DefaultEditor) {
                    JFormattedTextField field = ((JSpinner.DefaultEditor) res).getTextField();
                    field.setHorizontalAlignment(JFormattedTextField.RIGHT);
                    // With commits on valid edit, each keystroke that parses updates the model
                    // value at once instead of waiting for Enter or focus loss.
                    if (field.getFormatter() instanceof DefaultFormatter) {
                        ((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(true);
                    }
                }
                return res;
            }
        };
    }

    /**
     * A split pane that keeps its orientation and divider location under <code>id</code>; <code>orientation</code>
     * is only the default. A popup on the divider switches the orientation.
     */
    public static JSplitPane createSplitPane(int orientation, String id) {
        // One preferences node per id under "splits" in this module's preferences, so split panes
        // created with the same id read and overwrite the same stored values.
        final Preferences prefs = NbPreferences.forModule(ControlsFactory.class).node("splits").node(id);
        final JSplitPane res = new JSplitPane(prefs.getInt("orientation", orientation));
        res.setContinuousLayout(true);
        res.setResizeWeight(0.5);
        // -1 means nothing is stored yet; a stored value of 0 or below is skipped, leaving the
        // divider to the pane's own layout.
        int location = prefs.getInt("divider", -1);
        if (location > 0) {
            res.setDividerLocation(location);
        }
        res.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only positive divider locations are stored, so a reset of the location to 0 or
                // -1 does not overwrite the last real position.
                if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(evt.getPropertyName()) && res.getDividerLocation() > 0) {
                    prefs.putInt("divider", res.getDividerLocation());
                } else if (JSplitPane.ORIENTATION_PROPERTY.equals(evt.getPropertyName())) {
                    prefs.putInt("orientation", res.getOrientation());
                }
            }
        });
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem flip = new JMenuItem(NbBundle.getMessage(ControlsFactory.class, "Mnu_SWITCH_ORIENTATION"));
        flip.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // setOrientation fires ORIENTATION_PROPERTY, which the listener above stores; the
                // proportional 0.5 location then fires DIVIDER_LOCATION_PROPERTY and is stored too
                // if it comes out positive.
                res.setOrientation(res.getOrientation() == JSplitPane.VERTICAL_SPLIT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
                res.setDividerLocation(0.5d);
            }
        });
        popup.add(flip);
        // The divider component is only reachable through BasicSplitPaneUI; under any other UI the
        // pane gets no orientation popup.
        if (res.getUI() instanceof BasicSplitPaneUI) {
            ((BasicSplitPaneUI) res.getUI()).getDivider().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The popup trigger comes on press on some platforms and on release on others,
                    // so both events are checked.
                    showPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }
        return res;
    }

    /**
     * A toolbar button adding the provider's numbers as a ticket to the current ticket package;
     * enabled while they form a complete ticket and the package is writable.
     */
    public static JComponent createAddTicketToPackage(final TicketNumbersProvider p) {
        final JButton res = new JButton(ImageUtilities.loadImageIcon("com/cyleno/ui/api/addTicket.png", false));
        res.setToolTipText(NbBundle.getMessage(ControlsFactory.class, "Hint_ADD_TICKET"));
        res.setFocusable(false);
        // Enabled only when a current package exists, it is writable, and getTicketNumbers reports
        // that it filled a fresh buffer with a complete ticket.
        final ChangeListener update = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                TicketPackage pkg = TicketPackage.getCurrent();
                res.setEnabled(null != pkg && pkg.isWritable() && p.getTicketNumbers(createBuffer()));
            }
        };
        p.addChangeListener(update);
        // Runs once now so the button starts in the right state before the provider reports any
        // change.
        update.stateChanged(null);
        res.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The package and numbers are read again at click time rather than trusting the
                // enabled state, since either may have changed since the last update.
                TicketPackage pkg = TicketPackage.getCurrent();
                // A buffer is created only when there is a package to add it to.
                TicketBuffer tb = null == pkg ? null : createBuffer();
                if (null == pkg || !p.getTicketNumbers(tb)) {
                    return;
                }
                try {
                    pkg.add(tb);
                } catch (IOException ex) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(ControlsFactory.class, "Err_ADD_TICKET", ex.getLocalizedMessage()), NotifyDescriptor.ERROR_MESSAGE));
                }
            }
        });
        return res;
    }

    private static TicketBuffer createBuffer() {
        return Lottery.getCurrent().getTicketFactory().createTicketBuffer();
    }

    /** The default draw selector: all draws or the latest N. */
    public static DrawSelector createDefaultDrawSelector() {
        final DefaultDrawSelector c = new DefaultDrawSelector();
        // Each method delegates to the DefaultDrawSelector component, which holds the actual
        // selection.
        final DrawSelector res = new DrawSelector() {
            @Override
            public JComponent getComponent() {
                return c;
            }

            @Override
            public DrawFilter getDrawFilter() {
                return c.getDrawFilter();
            }

            @Override
            public List<Draw> getSelectedDraws() {
                return c.getSelectedDraws();
            }

            @Override
            public void setSelection(DrawFilter filter, List<? extends Draw> draws) {
                c.setSelection(filter, draws);
            }
        };
        // Each PROP_SELECTION change of the component becomes a "selection" event of the returned
        // DrawSelector; fireSelectionChanged is protected final but reachable here from the same
        // package.
        c.addPropertyChangeListener(DefaultDrawSelector.PROP_SELECTION, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                res.fireSelectionChanged();
            }
        });
        return res;
    }

    public static JComponent createNoSelectionComponent() {
        return createMessage("Lbl_NO_SELECTION");
    }

    public static JComponent createMultipleSelectionComponent() {
        return createMessage("Lbl_MULTIPLE_SELECTION");
    }

    public static JComponent createNoLotteryComponent() {
        return createMessage("Lbl_NO_LOTTERY");
    }

    public static JComponent createNoDataComponent() {
        return createMessage("Lbl_NO_DATA");
    }

    private static JComponent createMessage(String key) {
        // The text comes from the bundle under the given key and is shown centered in gray, like a
        // placeholder.
        JLabel res = new JLabel(NbBundle.getMessage(ControlsFactory.class, key), SwingConstants.CENTER);
        res.setForeground(Color.GRAY);
        return res;
    }

    /** An options controller over the panel the factory creates when first shown. */
    public static OptionsPanelController createOptionsController(final AbstractOptionsPanel.Factory f) {
        return new OptionsPanelController() {
            // Carries PROP_CHANGED and PROP_VALID to the options dialog's listeners.
            private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
            private AbstractOptionsPanel panel;

            private AbstractOptionsPanel getPanel() {
                // The panel is created lazily by whichever method first needs it, even isChanged
                // or cancel, and the callback is installed once with it.
                if (null == panel) {
                    panel = f.createSettingsPanel();
                    panel.changeListener = new Runnable() {
                        @Override
                        public void run() {
                            // PROP_CHANGED goes from false to true, so it always fires; PROP_VALID
                            // has null old and new values, which PropertyChangeSupport still
                            // fires, prompting listeners to ask isValid again.
                            changes.firePropertyChange(PROP_CHANGED, false, true);
                            changes.firePropertyChange(PROP_VALID, null, null);
                        }
                    };
                }
                return panel;
            }

            @Override
            public void update() {
                AbstractOptionsPanel p = getPanel();
                // While loading is set, changed() returns early, so the widget updates made by
                // load() do not mark the panel as modified or fire events.
                p.loading = true;
                try {
                    p.load();
                } finally {
                    p.loading = false;
                    p.modified = false;
                }
            }

            @Override
            public void applyChanges() {
                // Stores the shown settings, then clears modified so isChanged reports false until
                // the next edit.
                getPanel().store();
                getPanel().modified = false;
            }

            @Override
            public void cancel() {
                getPanel().modified = false; // nothing was stored; the next update() reloads
            }

            @Override
            public boolean isValid() {
                // Validity is decided entirely by the panel's valid().
                return getPanel().valid();
            }

            @Override
            public boolean isChanged() {
                return getPanel().modified;
            }

            @Override
            public JComponent getComponent(Lookup masterLookup) {
                // The master lookup is not used; every call returns the same lazily created panel.
                return getPanel();
            }

            @Override
            public HelpCtx getHelpCtx() {
                // Help comes from the factory, not from the panel.
                return f.getHelpCtx();
            }

            @Override
            public void addPropertyChangeListener(PropertyChangeListener l) {
                changes.addPropertyChangeListener(l);
            }

            @Override
            public void removePropertyChangeListener(PropertyChangeListener l) {
                changes.removePropertyChangeListener(l);
            }
        };
    }
}
