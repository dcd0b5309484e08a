/*
 * Builds the editing panel for a segment filter. A table gives each segment row a use flag and a
 * min/max count. Beside it sits a segmentation view whose level changes count as filter edits, and
 * below it two spinners bound how many used segments must pass. The constructor and
 * onDrawSelectionChange both go through update, which rebuilds the segmentation view and the table
 * model that holds the per-segment arrays; the getters hand out copies of those arrays.
 * onApplyChanges writes the values back into the settings object, while createFilters and validate
 * pass them to static SegmentsSettings helpers, and rows can be copied to and pasted from the
 * clipboard as plain text.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.history.ui.SegmentationComponent;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.MultiCheckExtendedTable;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

class SegmentsCustomizer extends HistoryFilterCustomizer<SegmentsSettings> {

    /**
     * Current segmentation view; replaced on each update and null only before the first one.
     */
    private SegmentationComponent sc;
    /**
     * Forwards historyLevel changes of the current view as filter changes; update moves it from
     * the old view to the new one.
     */
    private final PropertyChangeListener levelListener;
    /**
     * Table model holding the per-segment use flags and bounds; replaced on each update.
     */
    private SegmentsModel model;
    /**
     * Spinner models for the fewest and most used segments that must pass; updateMinMaxToPass sets
     * their maxima to the number of used segments.
     */
    private final SpinnerNumberModel modelMinToPass;
    private final SpinnerNumberModel modelMaxToPass;

    public SegmentsCustomizer( SegmentsSettings filterSettings, HistoryCalculator calculator ) {
        super( filterSettings );
        // Components must exist before they are configured below and before update fills them.
        initComponents();
        scrollSegments.setBorder( BorderFactory.createEmptyBorder() );
        tableSegments.setSurrendersFocusOnKeystroke( true );
        tableSegments.setTransferHandler( new MyTransferHandler() );
        // The listener is created before update, which registers it on the segmentation view.
        levelListener = new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                fireFilterChanged();
            }
        };
        int segCount = calculator.getSettings().getSegmentCount();
        // Min may start at zero while max starts at one; both are capped at the configured segment
        // count until updateMinMaxToPass narrows them to the used segments.
        modelMinToPass = new SpinnerNumberModel( 1, 0, segCount, 1 );
        modelMaxToPass = new SpinnerNumberModel( 1, 1, segCount, 1 );
        NumberSpinnerPair.integerPair( modelMinToPass, modelMaxToPass );
        spinMinToPass.setModel( modelMinToPass );
        spinMaxToPass.setModel( modelMaxToPass );
        // update must run before updateMinMaxToPass, which reads the use flags from the model that
        // update creates.
        update( calculator, filterSettings.getLevel(), filterSettings.getUseSegment(), filterSettings.getMin(), filterSettings.getMax() );
        updateMinMaxToPass( filterSettings.getMinSegmentsToPass(), filterSettings.getMaxSegmentsToPass() );
        // Spinner tracking is registered only after the stored values have been loaded.
        trackChangesIn( spinMinToPass.getModel() );
        trackChangesIn( spinMaxToPass.getModel() );
    }

    @SuppressWarnings( "unchecked" )
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        panelOptions = new JPanel();
        btnCustomize = new JButton();
        split = new JSplitPane();
        scrollSegments = new JScrollPane();
        tableSegments = new MyTable();
        panelNumbers = new JPanel();
        panelBottom = new JPanel();
        lblAtLeast = new JLabel();
        spinMinToPass = ControlsFactory.createSpinner();
        lblTo = new JLabel();
        spinMaxToPass = ControlsFactory.createSpinner();
        lblMustPass = new JLabel();
        lblSpacer = new JLabel();

        setLayout(new BorderLayout(0, 5));

        panelOptions.setLayout(new BorderLayout(5, 0));

        btnCustomize.setText( NbBundle.getMessage( SegmentsCustomizer.class, "SegmentsCustomizer.btnCustomize.text" ) ); // NOI18N
        btnCustomize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCustomizeActionPerformed(evt);
            }
        });
        // The button starts on the west; update moves it to the east beside the segmentation
        // options.
        panelOptions.add(btnCustomize, BorderLayout.WEST);

        add(panelOptions, BorderLayout.NORTH);

        scrollSegments.setViewportView(tableSegments);

        split.setLeftComponent(scrollSegments);

        panelNumbers.setLayout(new BorderLayout());
        // panelNumbers stays empty until update puts the segmentation view into it.
        split.setRightComponent(panelNumbers);

        add(split, BorderLayout.CENTER);

        panelBottom.setLayout(new GridBagLayout());

        lblAtLeast.setText( NbBundle.getMessage( SegmentsCustomizer.class, "SegmentsCustomizer.lblAtLeast.text" ) ); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelBottom.add(lblAtLeast, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        panelBottom.add(spinMinToPass, gridBagConstraints);

        lblTo.setText( NbBundle.getMessage( SegmentsCustomizer.class, "SegmentsCustomizer.lblTo.text" ) ); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        panelBottom.add(lblTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        panelBottom.add(spinMaxToPass, gridBagConstraints);

        lblMustPass.setText( NbBundle.getMessage( SegmentsCustomizer.class, "SegmentsCustomizer.lblMustPass.text" ) ); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        panelBottom.add(lblMustPass, gridBagConstraints);

        // The weighted spacer takes up the spare width, so the labels and spinners stay packed at
        // the left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panelBottom.add(lblSpacer, gridBagConstraints);

        add(panelBottom, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void btnCustomizeActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnCustomizeActionPerformed
        customizeSegmentation();
    }//GEN-LAST:event_btnCustomizeActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCustomize;
    private javax.swing.JLabel lblAtLeast;
    private javax.swing.JLabel lblMustPass;
    private javax.swing.JLabel lblSpacer;
    private javax.swing.JLabel lblTo;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelNumbers;
    private javax.swing.JPanel panelOptions;
    private javax.swing.JScrollPane scrollSegments;
    private javax.swing.JSpinner spinMaxToPass;
    private javax.swing.JSpinner spinMinToPass;
    private javax.swing.JSplitPane split;
    private javax.swing.JTable tableSegments;
    // End of variables declaration//GEN-END:variables

    @Override
    protected void onDrawSelectionChange( HistoryCalculator calculator ) {
        // Rebuilds with the values being edited rather than the stored settings, so unapplied
        // edits survive a draw selection change.
        update( calculator, getLevel(), getUseSegment(), getMin(), getMax() );
    }

    @Override
    protected void onApplyChanges() {
        // Only here are the edits copied into the settings object; until then they live in the
        // table model, the view and the spinners.
        getFilterSettings().set( getLevel(), getUseSegment(), getMin(), getMax() );
        getFilterSettings().setMinMaxSegmentsToPass( getMinSegToPass(), getMaxSegToPass() );
    }

    public HistoryTicketFilter[] createFilters( int filterCount ) {
        // Filters are built from the current edits, applied or not.
        return SegmentsSettings.createFilters( filterCount, getDrawFilter(), getHistorySettings(), getLevel(), getUseSegment(), getMin(), getMax(), getMinSegToPass(), getMaxSegToPass() );
    }

    public void validate( FilterValidationResult fvr ) {
        // Checked against the ticket's main number count, the same value new rows get as their
        // max.
        SegmentsSettings.validate( fvr, getUseSegment(), getMin(), getMax(), getTicketConfig().getMainNumberCount() );
    }

    private int getLevel() {
        // Zero until a segmentation view exists.
        return null == sc ? 0 : sc.getLevel();
    }

    private boolean[] getUseSegment() {
        // Copied so callers cannot alter the table's arrays; before a model exists this returns
        // all-false flags sized to the segment count, and getMin and getMax likewise return zeros.
        return null == model ? new boolean[getHistorySettings().getSegmentCount()] : Utilities.copyArray( model.useSegment );
    }

    private int[] getMin() {
        return null == model ? new int[getHistorySettings().getSegmentCount()] : Utilities.copyArray( model.min );
    }

    private int[] getMax() {
        return null == model ? new int[getHistorySettings().getSegmentCount()] : Utilities.copyArray( model.max );
    }

    private void update( HistoryCalculator calculator, int level, boolean[] useSegment, int[] min, int[] max ) {
        // Detaching from the old view stops it from firing filter changes after it is replaced.
        if( null != sc ) sc.removePropertyChangeListener( "historyLevel", levelListener );
        sc = SegmentationComponent.create( calculator, level );
        sc.addPropertyChangeListener( "historyLevel", levelListener );
        // The model copies the given arrays into new arrays sized to the current segment count.
        model = new SegmentsModel( useSegment, min, max );
        tableSegments.setModel( model );
        tableSegments.getTableHeader().setReorderingAllowed( false );
        tableSegments.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        ( (ExtendedTable)tableSegments ).setCellDecorators( new TableCellDecorator[] { new TableCellDecorator() {

                public void decorate( JComponent renderer, Object value, int modelRow, int modelCol, ExtendedTableModel model, boolean focused, boolean selected ) {
                    if( selected ) return;
                    if( model.isCellEditable( modelRow, modelCol ) ) return;
                    renderer.setBackground( Utilities.getControlBackground() );
                }
            } } );
        Utilities.adjustPreferredSize( scrollSegments, tableSegments, 15 );
        // Both panels are cleared because update runs again on each draw selection change and
        // would otherwise keep the old views as children.
        panelNumbers.removeAll();
        panelOptions.removeAll();
        panelNumbers.add( sc, BorderLayout.CENTER );
        panelOptions.add( sc.getOptions(), BorderLayout.CENTER );
        panelOptions.add( btnCustomize, BorderLayout.EAST );
        // Sizes the table half to the table's preferred width plus one pixel.
        split.setDividerLocation( scrollSegments.getViewport().getPreferredSize().width + 1 );
        invalidate();
        revalidate();
        repaint();
    }

    private int getMinSegToPass() {
        return modelMinToPass.getNumber().intValue();
    }

    private int getMaxSegToPass() {
        return modelMaxToPass.getNumber().intValue();
    }

    /**
     * Narrows both spinners to the number of used segments, and keeps a value that sat at its old
     * maximum at the new maximum. Example: five segments are used and max-to-pass is at 5.
     * Unchecking one gives a count of 4, and max follows the top down to 4. Checking it again
     * raises max back to 5, while a min of 2 stays 2 throughout.
     */
    private void updateMinMaxToPass( int minToPass, int maxToPass ) {
        int selSegmentCount = 0;
        for( boolean b : model.useSegment )
            if( b ) selSegmentCount++;
        // Compared with the maxima before they change, to learn whether each value sat at the top.
        boolean moveMin = minToPass == ( (Number)modelMinToPass.getMaximum() ).intValue();
        boolean moveMax = maxToPass == ( (Number)modelMaxToPass.getMaximum() ).intValue();
        modelMinToPass.setMaximum( selSegmentCount );
        modelMaxToPass.setMaximum( selSegmentCount );
        // Values are clamped by hand because the maxima and the values are set separately.
        minToPass = Math.min( minToPass, selSegmentCount );
        maxToPass = Math.min( maxToPass, selSegmentCount );
        modelMinToPass.setValue( minToPass );
        modelMaxToPass.setValue( maxToPass );
        if( selSegmentCount < modelMinToPass.getNumber().intValue() ) modelMinToPass.setValue( selSegmentCount );
        if( selSegmentCount < modelMaxToPass.getNumber().intValue() ) modelMaxToPass.setValue( selSegmentCount );
        // A value that was at its old maximum is pinned to the new one, whether it grew or shrank.
        if( moveMin ) modelMinToPass.setValue( modelMinToPass.getMaximum() );
        if( moveMax ) modelMaxToPass.setValue( modelMaxToPass.getMaximum() );
    }

    /**
     * Five columns: use flag, 1-based segment number, range label, min and max. The outer class
     * reads the three arrays directly.
     */
    private class SegmentsModel extends ExtendedTableModel {

        boolean[] useSegment;
        int[] min;
        int[] max;

        public SegmentsModel( boolean[] useSegment, int[] min, int[] max ) {
            // Arrays follow the current segment count, not the given arrays' length. Defaults
            // (used, min 0, max the main number count) fill them, and then the given values
            // overwrite a prefix. Example: three stored rows with five segments now gives rows 4
            // and 5 the defaults; seven stored rows keep only the first five.
            this.useSegment = new boolean[getHistorySettings().getSegmentCount()];
            this.min = new int[this.useSegment.length];
            this.max = new int[this.useSegment.length];
            Arrays.fill( this.useSegment, true );
            Arrays.fill( this.min, 0 );
            Arrays.fill( this.max, getTicketConfig().getMainNumberCount() );
            System.arraycopy( useSegment, 0, this.useSegment, 0, Math.min( useSegment.length, this.useSegment.length ) );
            System.arraycopy( min, 0, this.min, 0, Math.min( min.length, this.min.length ) );
            System.arraycopy( max, 0, this.max, 0, Math.min( max.length, this.max.length ) );
        }

        public int getRowCount() {
            return useSegment.length;
        }

        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt( int rowIndex, int columnIndex ) {
            // A row past the arrays yields no value.
            if( rowIndex >= useSegment.length ) return null;
            switch( columnIndex ) {
                case 0:
                    return useSegment[rowIndex];
                case 1:
                    return String.valueOf( rowIndex + 1 );
                case 2:
                    // Example: if getSegmentSize returns 5 for row 0 and 10 for row 1, row 1 reads
                    // 6 - 10. The last row shows only its start followed by the and-more text.
                    int start = 1;
                    if( rowIndex > 0 ) start = getHistorySettings().getSegmentSize( rowIndex - 1 ) + 1;
                    if( rowIndex < getHistorySettings().getSegmentCount() - 1 ) return start + " - " + getHistorySettings().getSegmentSize( rowIndex );
                    else {
                        return NbBundle.getMessage( SegmentsCustomizer.class, "LBL_AND_MORE", start );
                    }
                case 3:
                    return min[rowIndex];
                case 4:
                    return max[rowIndex];
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
            if( columnIndex == 0 ) return Boolean.class;
            else if( columnIndex == 3 || columnIndex == 4 ) return Integer.class;
            else return super.getColumnClass( columnIndex );
        }

        public String getColumnName( int column ) {
            switch( column ) {
                case 0:
                    return " ";
                case 1:
                    return NbBundle.getMessage( SegmentsCustomizer.class, "COL_SEGMENT" );
                case 2:
                    return NbBundle.getMessage( SegmentsCustomizer.class, "COL_DIFFERENCES" );
                case 3:
                    return NbBundle.getMessage( SegmentsCustomizer.class, "COL_MIN" );
                case 4:
                    return NbBundle.getMessage( SegmentsCustomizer.class, "COL_MAX" );
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            // && binds first, so the flag is always editable, and min and max only on a used row.
            return columnIndex == 0 || ( columnIndex == 3 || columnIndex == 4 ) && useSegment[rowIndex];
        }

        @Override
        public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
            // A Boolean from the checkbox updates the flag, re-limits the pass spinners and
            // refreshes the row, whose editability has just changed.
            if( columnIndex == 0 && aValue instanceof Boolean ) {
                useSegment[rowIndex] = (Boolean)aValue;
                updateMinMaxToPass( getMinSegToPass(), getMaxSegToPass() );
                fireTableRowsUpdated( rowIndex, rowIndex );
                fireFilterChanged();
            }
            // A Boolean also reaches the parse below, which fails on true or false and is ignored;
            // non-numeric and negative text is dropped the same way.
            if( null == aValue ) return;
            try {
                int num = Integer.parseInt( aValue.toString() );
                if( num < 0 ) return;
                if( columnIndex == 3 ) min[rowIndex] = num;
                else if( columnIndex == 4 ) max[rowIndex] = num;
                fireTableCellUpdated( rowIndex, columnIndex );
                fireFilterChanged();
            } catch( NumberFormatException nfE ) {
            }
        }

        public boolean isColumnResizable( int columnIndex ) {
            // The checkbox column keeps a fixed width.
            return 0 != columnIndex;
        }

        @Override
        public int getPreferredColumnWidth( int columnIndex ) {
            // The checkbox column is as wide as a default table row is high, making its cells
            // square.
            if( 0 == columnIndex ) return new JTable().getRowHeight();
            return super.getPreferredColumnWidth( columnIndex );
        }

        /**
         * Pastes text one line per row: use flag, min and max, split on whitespace, comma,
         * semicolon or colon. Nothing changes unless there are at least as many lines as rows.
         * Extra lines are ignored, lines with fewer than three fields are skipped, and unparsable
         * numbers keep the old value. Example: x;1;3 marks the row used with min 1 and max 3, and
         * any flag other than x or true clears it. Returns whether the line count sufficed, but
         * fires change events either way.
         */
        private boolean importString( String data ) {
            String[] rows = data.split( "\n|\r\n" );
            if( rows.length >= getRowCount() ) {
                for( int row = 0; row < getRowCount(); row++ ) {
                    String[] cols = rows[row].split( "\\s+|,|;|:" );
                    if( cols.length >= 3 ) {
                        String val = cols[0].trim().toLowerCase();
                        useSegment[row] = "true".equals( val ) || "x".equals( val );
                        String value = cols[1];
                        if( null != value ) value = value.trim();
                        try {
                            int num = Integer.parseInt( value );
                            min[row] = num;
                        } catch( NumberFormatException nfE ) {
                        }
                        value = cols[2];
                        if( null != value ) value = value.trim();
                        try {
                            int num = Integer.parseInt( value );
                            max[row] = num;
                        } catch( NumberFormatException nfE ) {
                        }
                    }
                }
            }
            fireTableDataChanged();
            updateMinMaxToPass( getMinSegToPass(), getMaxSegToPass() );
            fireFilterChanged();
            return rows.length >= getRowCount();
        }
    }

    /**
     * Table with single-cell selection; an editor that is a text field opens with its text
     * selected, so typing replaces the value.
     */
    private static class MyTable extends MultiCheckExtendedTable {

        public MyTable() {
            super( 0 );
            setSurrendersFocusOnKeystroke( true );
            setRowSelectionAllowed( false );
            setColumnSelectionAllowed( false );
            setCellSelectionEnabled( true );
        }

        @Override
        public Component prepareEditor( TableCellEditor editor, int row, int column ) {
            Component c = super.prepareEditor( editor, row, column );
            if( c instanceof JTextField ) {
                JTextField txt = (JTextField)c;
                txt.selectAll();
            }
            return c;
        }
    }

    /**
     * Moves segment rows through the clipboard as plain text: copy writes columns 0, 3 and 4, and
     * paste hands the text to importString.
     */
    private class MyTransferHandler extends TransferHandler {

        public MyTransferHandler() {
        }

        @Override
        public boolean canImport( JComponent comp, DataFlavor[] transferFlavors ) {
            for( int i = 0; i < transferFlavors.length; i++ )
                if( DataFlavor.stringFlavor.equals( transferFlavors[i] ) ) return true;
            return false;
        }

        @Override
        public int getSourceActions( JComponent c ) {
            // Only copying is offered, so rows are never moved out of the table.
            return COPY;
        }

        @Override
        public boolean importData( JComponent comp, Transferable t ) {
            // Returns the importString result, which is false without a beep when the text has too
            // few lines; a missing string flavor or a read error beeps instead.
            if( canImport( comp, t.getTransferDataFlavors() ) ) {
                String str;
                try {
                    str = (String)t.getTransferData( DataFlavor.stringFlavor );
                    return model.importString( str );
                } catch( UnsupportedFlavorException ufE ) {
                } catch( IOException ioE ) {
                }
            }
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        @Override
        protected Transferable createTransferable( JComponent c ) {
            // The field separator comes from the text file output preference, comma by default.
            String separator = NbPreferences.forModule( TicketOutputStream.class ).get( "textFileOutputFieldSeparator", "," );
            if( c == tableSegments ) {
                JTable t = tableSegments;
                StringBuilder buffer = new StringBuilder( t.getColumnCount() * t.getRowCount() * 10 );
                for( int i = 0; i < model.getRowCount(); i++ ) {
                    for( int j = 0; j < t.getColumnCount(); j++ ) {
                        // Skips the segment number and range columns, giving lines like true,0,6
                        // that importString reads back when the separator is whitespace, comma,
                        // semicolon or colon.
                        if( j == 1 || j == 2 ) continue;
                        Object value = model.getValueAt( i, j );
                        buffer.append( null == value ? "" : value.toString() );
                        if( j < t.getColumnCount() - 1 ) buffer.append( separator );
                    }
                    // Lines are joined by the system line separator, with none after the last.
                    if( i < t.getRowCount() - 1 ) buffer.append( System.getProperty( "line.separator" ) );
                }
                return new StringSelection( buffer.toString() );
            }
            // Other components fall back to the default Swing transfer behaviour.
            return super.createTransferable( c );
        }
    }
}
