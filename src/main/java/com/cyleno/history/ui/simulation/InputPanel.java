/*
 * Collects where simulation input comes from and which filter to apply, shows those choices in a
 * modal dialog, then starts a simulation and hands its results to the presenter. The constructor
 * lays out the panel, embeds the input selector's widgets, and picks one of two filter modes from
 * presenter.isSegmentationFilter(): a segmentation customizer, or a checkbox with a select button
 * for a regular filter. enableButtons keeps Run in step with whether input is available and
 * whether a checked regular filter has actually been chosen. showDialog is called after
 * construction; only when Run closes the dialog does it store window preferences, build a
 * Simulator from getFilterSettings(), and start it, with results posted back on the Swing event
 * thread.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.CustomizeFilterPanel;
import com.cyleno.filtering.impl.FilterPackageAction;
import com.cyleno.filtering.impl.FilterSelectorPanel;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DefaultTaskInputSelector;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.ui.TaskInputSelectorImpl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog for getting parameters for a simulation run.
 */
class InputPanel extends JPanel {

    /**
     * Its "inputIsEnabled" property changes drive enableButtons, so Run can only be pressed while
     * input is available.
     */
    private final TaskInputSelector inputSelector;
    private final SimulatorSubComponent presenter;
    /**
     * Read once at construction and passed to the segmentation filter settings.
     */
    private final Settings settings = Settings.getCurrent();

    // shown in regular mode:
    private JCheckBox checkUseFilter;
    /**
     * These regular-mode controls are only created by buildRegularFilter and stay null in
     * segmentation mode, which is why enableButtons and getFilterSettings test checkUseFilter for
     * null.
     */
    private JTextField txtFilterSettings;
    private JButton btnSelectFilter;
    /**
     * Null until the user confirms both dialogs in selectRegularFilter; a later cancel leaves the
     * previous choice in place.
     */
    private FilterSettings regularFilter;

    // shown in segmentation mode:
    private SegmentationFilterSettings segmentationFilter;
    /**
     * Only set in segmentation mode; getFilterSettings and FilterProviderImpl use it without a
     * null check, relying on that mode being active.
     */
    private SegmentationFilterCustomizer segmentationCustomizer;

    /**
     * Assigned in showDialog; the filter package button's listener hides it.
     */
    private Dialog dialog;

    /**
     * Create a new instance.
     */
    public InputPanel( SimulatorSubComponent presenter ) {
        this.presenter = presenter;
        // Must run first, because panelTop and the buttons used below are created there.
        initComponents();

        inputSelector = TaskInputSelectorImpl.createDefault( null );

        // Both known selector types expose the description field and select button separately,
        // placed in row 0 of panelTop: the field stretches in column 1 (weightx 1), the button
        // stays fixed in column 2 with a 5 pixel left gap.
        if( inputSelector instanceof TaskInputSelectorImpl ) {
            TaskInputSelectorImpl impl = (TaskInputSelectorImpl) inputSelector;
            panelTop.add( impl.getDescriptionField(), new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            panelTop.add( impl.getSelectButton(), new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        }else if( inputSelector.getComponent() instanceof DefaultTaskInputSelector ) {

            DefaultTaskInputSelector impl = (DefaultTaskInputSelector) inputSelector.getComponent();
            panelTop.add( impl.getDescriptionField(), new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            panelTop.add( impl.getSelectButton(), new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        } else{
            // Any other selector is added whole, spanning the same two columns.
            panelTop.add( inputSelector.getComponent(), new GridBagConstraints( 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        }

        // Other property names are ignored; only changes to input availability re-evaluate the
        // buttons.
        inputSelector.addPropertyChangeListener( new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                if( "inputIsEnabled".equals( evt.getPropertyName() ) ) {
                    enableButtons();
                }
            }
        } );

        btnRun.setEnabled( inputSelector.isInputEnabled() );

        Mnemonics.setLocalizedText( btnRun, btnRun.getText() );
        Mnemonics.setLocalizedText( btnCancel, btnCancel.getText() );
        Mnemonics.setLocalizedText( btnHelp, btnHelp.getText() );

        btnHelp.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                Utilities.showHelp( new HelpCtx( "com.cyleno.history.ui.simulation.InputPanel" ) );
            }
        } );

        // In segmentation mode the package button gets its action from FilterPackageAction backed
        // by FilterProviderImpl; icon and tooltip are set after setAction so the values the action
        // installs on the button are replaced.
        if( presenter.isSegmentationFilter() ) {
            buildSegmentationFilter();

            btnFilterPackage.setAction( FilterPackageAction.create( new FilterProviderImpl(), false ) );
            btnFilterPackage.setIcon( new ImageIcon( Utils.IMG_PKG_FILTER ) );
            btnFilterPackage.setToolTipText( NbBundle.getMessage( InputPanel.class, "Btn_FilterPackage" ) );
            btnFilterPackage.setVisible( true );
            // Added alongside the action, so after the package action runs the dialog is hidden.
            btnFilterPackage.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    dialog.setVisible( false );
                }
            } );
        } else {
            buildRegularFilter();
            btnFilterPackage.setVisible( false );
        }

        // Final pass now that the regular filter controls, if any, exist.
        enableButtons();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        btnRun = new JButton();
        btnCancel = new JButton();
        lblSpacer = new JLabel();
        panelSegmentationFilter = new JPanel();
        panelTop = new JPanel();
        btnHelp = new JButton();
        btnFilterPackage = new JButton();

        // Row 0 holds panelTop, row 1 the segmentation panel, row 2 the buttons: package in column
        // 0, the spacer in column 1, then Run, Cancel and Help in columns 2 to 4.
        setLayout( new GridBagLayout() );

        btnRun.setText( NbBundle.getMessage( InputPanel.class, "InputPanel.btnRun.text" ) );
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets( 5, 0, 10, 5 );
        add( btnRun, gridBagConstraints );

        btnCancel.setText( NbBundle.getMessage( InputPanel.class, "InputPanel.btnCancel.text" ) );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets( 5, 0, 10, 5 );
        add( btnCancel, gridBagConstraints );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // The spacer takes all spare width, pushing Run, Cancel and Help to the right edge.
        gridBagConstraints.weightx = 1.0;
        add( lblSpacer, gridBagConstraints );

        panelSegmentationFilter.setLayout( new BorderLayout( 5, 0 ) );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Only this row has vertical weight, so extra dialog height goes to the segmentation
        // customizer.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets( 0, 10, 0, 10 );
        add( panelSegmentationFilter, gridBagConstraints );

        panelTop.setLayout( new GridBagLayout() );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets( 10, 10, 10, 10 );
        add( panelTop, gridBagConstraints );

        btnHelp.setText( NbBundle.getMessage( InputPanel.class, "InputPanel.btnHelp.text" ) );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets( 5, 0, 10, 10 );
        add( btnHelp, gridBagConstraints );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets( 5, 10, 10, 10 );
        add( btnFilterPackage, gridBagConstraints );

    }// </editor-fold>//GEN-END:initComponents

    public void showDialog() {
        // An empty options array means the dialog adds no buttons of its own; the panel's Run and
        // Cancel act as its options.
        DialogDescriptor dd = new DialogDescriptor( this, NbBundle.getMessage( InputPanel.class, "Lbl_SIMULATION_DRAWS" ), true, new Object[0], null, DialogDescriptor.DEFAULT_ALIGN, null, null );
        // Pressing either button closes the dialog, and dd.getValue() then returns the pressed
        // button.
        dd.setClosingOptions( new Object[]{btnRun, btnCancel} );
        dd.setHelpCtx( null );

        dialog = DialogDisplayer.getDefault().createDialog( dd );
        PreferencesMapper prefsMapper = PreferencesMapper.forClass( InputPanel.class, getPreferences() );
        // The key concatenates the boolean, giving "windowtrue" or "windowfalse", so each mode
        // remembers its own window bounds.
        prefsMapper.map( "window" + presenter.isSegmentationFilter(), dialog );

        // Blocks until the dialog closes because the descriptor is modal.
        dialog.setVisible( true );
        if( dd.getValue() != btnRun ) {
            // dialog was cancelled
            return;
        }

        // Window preferences are stored only when Run was pressed.
        prefsMapper.store();

        final HistoryCalculator calculator = presenter.getHistoryCalculator();

        // getFilterSettings may return null, meaning no filter; in segmentation mode it also
        // applies pending customizer edits.
        final Simulator simulator = Simulator.create( inputSelector, calculator, getFilterSettings(), presenter.getProgressPanel() );
        simulator.start( new TaskListener() {

            @Override
            public void taskStarted() {
                presenter.simulationStarted();
            }

            @Override
            public void taskFinished( boolean aborted ) {
                // Results are read on the listener's thread before switching threads; an aborted
                // run passes null to showResults.
                final Results results = aborted ? null : simulator.getSimulationResults();
                // The presenter is updated on the Swing event thread.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        presenter.showResults( results );
                    }
                } );
            }
        } );
    }

    private void buildSegmentationFilter() {
        TicketConfig config = presenter.getHistoryCalculator().getTicketConfig();

        // Settings are built from the presenter's current level, calculator and settings, and must
        // be initialized with the calculator's ticket config before the customizer wraps them.
        segmentationFilter = new SegmentationFilterSettings( presenter.getCurrentLevel(), presenter.getHistoryCalculator(), settings );
        segmentationFilter.initialize( config );
        segmentationCustomizer = new SegmentationFilterCustomizer( segmentationFilter );
        // Clearing first keeps repeated builds from stacking customizers.
        panelSegmentationFilter.removeAll();
        panelSegmentationFilter.add( segmentationCustomizer, BorderLayout.CENTER );

        // Forces a relayout and repaint so the newly added customizer appears.
        invalidate();
        revalidate();
        repaint();
    }

    private void buildRegularFilter() {
        // Starts unchecked and disabled; enableButtons enables it once input is available.
        checkUseFilter = new JCheckBox( NbBundle.getMessage( InputPanel.class, "Lbl_USE_FILTER" ) );
        checkUseFilter.setSelected( false );
        checkUseFilter.setEnabled( false );

        txtFilterSettings = new JTextField();
        txtFilterSettings.setEditable( false );
        txtFilterSettings.setColumns( 30 );

        btnSelectFilter = new JButton( NbBundle.getMessage( InputPanel.class, "Btn_SELECT" ) );
        btnSelectFilter.setEnabled( false );

        // enableButtons re-checks Run first, since checking the box without a chosen filter
        // disables Run; then the select button follows the checkbox.
        checkUseFilter.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                enableButtons();
                btnSelectFilter.setEnabled( checkUseFilter.isSelected() );
            }
        } );

        btnSelectFilter.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                selectRegularFilter();
            }
        } );

        // Row 1 of panelTop, below the input selector: checkbox in column 0, the read-only text
        // stretching in column 1, the select button in column 2.
        panelTop.add( checkUseFilter, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 5 ), 0, 0 ) );
        panelTop.add( txtFilterSettings, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        panelTop.add( btnSelectFilter, new GridBagConstraints( 2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
    }

    private FilterSettings getFilterSettings() {
        if( presenter.isSegmentationFilter() ) {
            // Pushes the customizer's pending edits into segmentationFilter before it is returned.
            segmentationCustomizer.applyChanges();
            return segmentationFilter;
        } else if( null != checkUseFilter && checkUseFilter.isSelected() ) {
            // Run is disabled while the box is checked and regularFilter is null, so this is
            // non-null when reached from a Run press.
            return regularFilter;
        } else {
            return null;
        }
    }

    private Preferences getPreferences() {
        Preferences prefs = Lottery.getCurrent().getPreferences();
        // The node path is the lottery's preferences, then a per-class node, then "segmentation"
        // or "default".
        return Utilities.nodeForClass( prefs, InputPanel.class ).node( presenter.isSegmentationFilter() ? "segmentation" : "default" );
    }

    /**
     * Example: input available, box checked, no filter chosen yet gives an enabled checkbox, an
     * enabled select button and a disabled Run.
     */
    private void enableButtons() {
        boolean enable = inputSelector.isInputEnabled();
        if( null != checkUseFilter ) {
            checkUseFilter.setEnabled( enable );
            btnSelectFilter.setEnabled( enable && checkUseFilter.isSelected() );
        }
        if( null != checkUseFilter && checkUseFilter.isSelected() && null == regularFilter ) {
            enable = false;
        }

        btnRun.setEnabled( enable );
    }

    @SuppressWarnings( "unchecked" )
    private void selectRegularFilter() {
        TicketConfig pkgConfig = Lottery.getCurrent().getTicketConfig();
        // use the WN config if the ticket pattern differs in size
        TicketConfig wnConfig = Lottery.getCurrent().getDrawConfig();
        // Example: a ticket config with 6 main numbers and a draw config with 5 differ, so the
        // draw config is used to pick the filter.
        if( wnConfig.getMainNumberCount() != pkgConfig.getMainNumberCount() ) {
            pkgConfig = wnConfig;
        }
        FilterSelectorPanel panel = new FilterSelectorPanel( false, pkgConfig );
        // Null means the selector was cancelled and nothing changes.
        FilterSettings newFilter = panel.showDialog();
        if( null != newFilter ) {
            CustomizeFilterPanel customizer = new CustomizeFilterPanel( newFilter, inputSelector, TaskInputSelectorImpl.getTicketFactory() );
            // The filter is kept only if the customize dialog is also confirmed.
            if( customizer.showDialog() ) {
                regularFilter = newFilter;
                // Shows the filter's display name, a colon and its description.
                txtFilterSettings.setText( regularFilter.getDisplayName() + ": " + regularFilter.describe() );
                enableButtons();
            }
        }
    }

    /**
     * Supplies the package action with filters taken from the segmentation settings the user is
     * editing.
     */
    private class FilterProviderImpl extends FilterProvider {

        public FilterProviderImpl() {
            super( "segmentation filter", "seg filter" );
        }

        /**
         * Returns true for every config, so the segmentation filter is offered for any ticket
         * layout.
         */
        public boolean isSupported( TicketConfig config ) {
            // history filter should support any config
            return true;
        }

        @Override
        public FilterSettings createFilterSettings( TicketConfig config ) throws IOException {
            // Applies pending edits first, so the returned createCopy result reflects what the
            // customizer currently shows.
            segmentationCustomizer.applyChanges();
            return segmentationFilter.createCopy();
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    /**
     * Visible only in segmentation mode.
     */
    private JButton btnFilterPackage;
    private JButton btnHelp;
    private JButton btnRun;
    private JLabel lblSpacer;
    private JPanel panelSegmentationFilter;
    private JPanel panelTop;
    // End of variables declaration//GEN-END:variables
}
