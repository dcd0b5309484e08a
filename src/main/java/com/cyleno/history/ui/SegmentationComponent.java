/*
 * Shows each lottery number placed in a grid row by its history difference at a chosen level, with
 * a header table beside it that reports how the rows split into segments. createMatrix turns the
 * NumberHistory into per-difference arrays of number indexes. The constructor builds one such
 * matrix and hands it to both table models, and switchLevel rebuilds and redistributes it whenever
 * the level combo changes. Cell selection in the numbers table drives the ticket-number providers
 * and the package-filter button. An optional draw simulator can be shown beside the grid in a
 * split pane. The combo box only exists once createOptions has run at the end of the constructor.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.FilterPackageAction;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.history.ui.simulation.SimulatorSubComponent;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.TicketNumbersProvider;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.ui.impl.CellSelectionTable;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class SegmentationComponent extends AbstractSubComponent {
    
    /**
     * Grid scroll pane holding both tables. toggleSimulation moves it between this component and
     * the left side of the split pane.
     */
    private final JScrollPane scrollTable;
    private final ExtendedTable tableNumbers;
    private final SegmentationModel modelNumbers;
    private final ExtendedTable tableHeader;
    private final SegmentationHeaderModel modelHeader;
    private final NumberHistory history;
    private final TicketNumberTranslator translator;
    private final JLabel lblStatus;
    private final JPanel options;
    /**
     * Not final because createOptions assigns it. The constructor calls createOptions last, so the
     * combo stays null until construction ends. Its items are the Integers 0 to depth-1, so the
     * selected index equals the selected level.
     */
    private JComboBox comboLevel;
    /**
     * Null unless the component was built with showDrawSimulation; it is always null exactly when
     * simulator is.
     */
    private final JToggleButton toggleSimulator;
    private final SimulatorSubComponent simulator;
    private final TicketNumbersProvider numbersProvider;
    /**
     * Stays null when initFilterButton finds no match-numbers filter for the current ticket
     * config, and createOptions then leaves it out of the toolbar.
     */
    private JButton btnFilterPackage;
    /**
     * Fired by switchLevel with an old value of -1, so listeners are notified even when the new
     * level is 0.
     */
    public static final String PROP_LEVEL = "historyLevel";
    
    
    /**
     * Several steps here must run in order. The filter button, the simulator toggle and
     * numbersProvider all have to exist before createOptions, because it adds them to the toolbar.
     * getInitialLevel picks the level for the first matrix.
     */
    private SegmentationComponent (final HistoryCalculator calculator, NumberHistory history, Draw nextDraw, boolean wantsWhatIf, boolean showDrawSimulation) {
        super(calculator, wantsWhatIf);
        this.history = history;
        translator = ApiAccessor.DEFAULT.getTranslator(calculator);
        final int[][] matrix = createMatrix(history, getInitialLevel(), translator);
        
        modelNumbers = new SegmentationModel(matrix, translator);
        // A given next draw is converted to a ticket so its numbers are highlighted from the
        // start.
        if(null != nextDraw) {
            modelNumbers.setHighlight(WnAccessor.DEFAULT.draw2ticket(nextDraw));
        }
        tableNumbers = new CellSelectionTable(modelNumbers);
        
        // Decorators are applied in array order: segment background first, then the highlight,
        // then the number-coloring background.
        tableNumbers.setCellDecorators(new TableCellDecorator[] {
            new SegmentCellDecorator(calculator.getSettings()),
            new HighlightDecorator(),
            new NumberColoringDecorator(tableNumbers)
        });
        tableNumbers.getTableHeader().setReorderingAllowed(false);
        tableNumbers.setTransferHandler(new TableTransferHandler());
        
        // The header table shares the same matrix, so the two tables always describe the same
        // level.
        modelHeader = new SegmentationHeaderModel(matrix);
        tableHeader = new ExtendedTable(modelHeader);
        tableHeader.setCellDecorators(new TableCellDecorator[] {
            new SegmentDistributionDecorator()
        });
        
        scrollTable = Utilities.createGrid(tableNumbers, tableHeader);
        scrollTable.setBorder(Utilities.getToolbarBorder());
        
        lblStatus = new JLabel(findMinMaxDiffs(matrix) + "    " + countNumbersInSegments(0));
        lblStatus.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        ExportsSupport.makeExportable(NbBundle.getMessage(SegmentationComponent.class, "Lbl_HISTORY_SEGMENTATION"), tableNumbers);
        initFilterButton(tableNumbers, modelNumbers);
        
        if(showDrawSimulation) {
            toggleSimulator = new JToggleButton(NbBundle.getMessage(SegmentationComponent.class, "Btn_DRAW_SIMULATION"));
            toggleSimulator.addItemListener(new ItemListener() {
                @Override public void itemStateChanged(ItemEvent e) {
                    toggleSimulation();
                }
            });
            simulator = SimulatorSubComponent.createSegmentation(calculator);
        } else {
            simulator = null;
            toggleSimulator = null;
        }
        
        add(scrollTable, BorderLayout.CENTER);
        add(lblStatus, BorderLayout.SOUTH);
        
        // Single-pool lotteries collect selected numbers in selection order; multi-pool lotteries
        // put each number into its pool's slot.
        numbersProvider = Lottery.getCurrent().getTicketConfig().isSingleMainPool()
            ? new SimpleTicketNumbersProvider(tableNumbers)
            : new MultiPoolTicketNumbersProvider(tableNumbers);
        options = createOptions();
    }


    /**
     * Built without what-if support or simulation. Selecting initialLevel fires switchLevel only
     * when it differs from the index already chosen in createOptions, because re-selecting the
     * current item produces no item event.
     */
    public static SegmentationComponent create (final HistoryCalculator calculator, int initialLevel) {
        final SegmentationComponent res = new SegmentationComponent(calculator, calculator.getLatestNumbers(), null, false, false);
        res.comboLevel.setSelectedIndex(initialLevel);
        return res;
    }


    /**
     * The only factory that enables the simulation button, so runDrawSimulation works only on
     * components made here.
     */
    static AbstractSubComponent create (final HistoryCalculator calculator) {
        return new SegmentationComponent(calculator, calculator.getLatestNumbers(), null, true, true);
    }


    /**
     * Shows a given history with the numbers of nextDraw highlighted; simulation is off.
     */
    static AbstractSubComponent create (final HistoryCalculator calculator, final NumberHistory numberHistory, Draw nextDraw) {
        return new SegmentationComponent(calculator, numberHistory, nextDraw, true, false);
    }
    
    
    @Override public JComponent getOptions () {
        return options;
    }


    /**
     * A null draw clears the highlight. The explicit repaint is needed because only the model
     * changes.
     */
    @Override protected void setWhatIf (Draw d) {
        Ticket t = null;
        if(null != d) {
            t = WnAccessor.DEFAULT.draw2ticket(d);
        }
        modelNumbers.setHighlight(t);
        tableNumbers.repaint();
    }
    
    @Override public void addNotify () {
        super.addNotify();
        NumberColoring.register(tableNumbers);
        // The coloring is computed and installed in a later event-queue pass, using the level
        // selected at that time.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                final int level = comboLevel.getSelectedIndex();
                NumberColoring.setCurrent(tableNumbers, modelNumbers.createNumberColoring(level));
            }
        });
    }

    /**
     * Unregisters before the superclass detaches the component, which mirrors the order used in
     * addNotify.
     */
    @Override public void removeNotify () {
        NumberColoring.unregister(tableNumbers);
        super.removeNotify();
    }


    /**
     * Returns -1 when the combo has no selection.
     */
    public int getLevel () {
        return comboLevel.getSelectedIndex();
    }
    
    
    /**
     * Requires the simulation toggle, so it is only usable on components built by
     * create(calculator). setSelectedItem matches the boxed level against the Integer items. For a
     * level not in the list the selection stays unchanged, and only an empty selection falls back
     * to 0. Selecting the toggle fires toggleSimulation, which builds the split view before the
     * simulation starts.
     */
    public void runDrawSimulation (int level) {
        comboLevel.setSelectedItem(level);
        if(comboLevel.getSelectedIndex() < 0) comboLevel.setSelectedIndex(0);
        toggleSimulator.setSelected(true);
        simulator.runSimulation();
    }

    
    /**
     * Returns an array in which res[d] holds the ascending translator indexes of all numbers whose
     * difference is d+1, and an empty array when no number has that difference. The array length
     * equals the largest difference. Differences of 0 or below never reach the result. Example:
     * five indexes with differences 2,1,2,4,1 give maxDiff 4 and rows {1,4}, {0,2}, {}, {3}.
     */
    private static int[][] createMatrix (NumberHistory history, final int level, final TicketNumberTranslator translator) {
        final Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();      //diff -> indexes of numbers
        int maxDiff = Integer.MIN_VALUE;
        // Each index covers a number in a specific pool, so the same number drawn from different
        // pools is counted separately.
        for(int i = 0; i < translator.getNumberRange(); i++) {
            final int num = translator.getNumberForIndex(i);
            final String pool = translator.getPoolIdForIndex(i);
            final int diff = history.getDifference(level, num, pool);
            List<Integer> numbersWithSameDiff = map.get(diff);
            if(null == numbersWithSameDiff) {
                numbersWithSameDiff = new ArrayList<Integer>(translator.getNumberRange());
                map.put(diff, numbersWithSameDiff);
            }
            numbersWithSameDiff.add(i);
            maxDiff = Math.max(diff, maxDiff);
        }

        final int[][] res = new int[maxDiff][];
        for(int diff = 0; diff < res.length; diff++) {
            // Map keys are differences while array rows are difference minus one.
            final List<Integer> numbers = map.get(diff + 1);
            if(null == numbers) {
                res[diff] = new int[0];
            } else {
                res[diff] = new int[numbers.size()];
                Collections.sort(numbers);
                for(int i = 0; i < res[diff].length; i++) {
                    res[diff][i] = numbers.get(i);
                }
            }
        }
        
        return res;
    }

    
    /**
     * Builds the level toolbar. The overridden removeNotify stores the mapped preferences when the
     * toolbar leaves the hierarchy.
     */
    private JPanel createOptions () {
        final JToolBar toolbar = new JToolBar() {
            @Override public void removeNotify () {
                prefsMapper.store();
                super.removeNotify();
            }
        };
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setBorder(BorderFactory.createEmptyBorder());
        toolbar.setBorderPainted(false);
        toolbar.setOpaque(false);
        
        toolbar.add(new JLabel(NbBundle.getMessage(SegmentationComponent.class, "Lbl_LEVEL")));
        final Object[] items = new Object[history.getDepth()];
        for(int i = 0; i < items.length; i++) {
            items[i] = i;
        }
        comboLevel = new JComboBox(items);
        toolbar.add(comboLevel);
        // Shows at most 15 rows in the drop-down and scrolls for deeper histories.
        comboLevel.setMaximumRowCount(Math.min(history.getDepth(), 15));
        // Selected before the listener is attached, so building the options does not trigger
        // switchLevel.
        comboLevel.setSelectedIndex(getInitialLevel());
        comboLevel.addItemListener(new ItemListener() {
            @Override public void itemStateChanged (ItemEvent e) {
                // Selection changes also fire a DESELECTED event for the old item; only the
                // SELECTED one rebuilds, which prevents a double rebuild.
                if(e.getStateChange() != ItemEvent.SELECTED) return;
                switchLevel();
            }
        });
        prefsMapper.map("level", 0, comboLevel);

        // The toolbar sits on the WEST side. The buttons added below still land in the toolbar
        // after the panel has been built.
        final JPanel res = new JPanel(new BorderLayout());
        res.setOpaque(false);
        res.add(toolbar, BorderLayout.WEST);

        if(null != simulator) {
            toolbar.add(toggleSimulator);
        }
        if(null != btnFilterPackage) {
            toolbar.add(btnFilterPackage);
        }
        toolbar.add(ControlsFactory.createAddTicketToPackage(numbersProvider));

        return res;
    }
    
    
    /**
     * Recomputes the matrix for the new level and pushes it to both models, the coloring, the
     * status text and the simulator. It then notifies property listeners and synchronized views.
     */
    private void switchLevel () {
        final int level = comboLevel.getSelectedIndex();
        final int[][] matrix = createMatrix(history, level, translator);
        modelHeader.setMatrix(matrix);
        modelNumbers.setMatrix(matrix);
        NumberColoring.setCurrent(tableNumbers, modelNumbers.createNumberColoring(level));
        lblStatus.setText(findMinMaxDiffs(matrix) + "    " + countNumbersInSegments(level));
        if(null != simulator) {
            simulator.setCurrentLevel(level);
        }
        firePropertyChange(PROP_LEVEL, -1, level);
        synchronizeLevel(level);
    }
    
    
    /**
     * If the level is already selected, no item event fires, so synchronization does not re-enter
     * switchLevel for the same level.
     */
    @Override protected void onLevelSynchronization(int level) {
        comboLevel.setSelectedIndex(level);
    }


    /**
     * Walks rows from the smallest difference, taking numbers until mainNumberCount is reached,
     * and sums their differences. It repeats the walk from the largest difference. Each sum is
     * subtracted from the number range. Example: range 6, row sizes 3,2,1 and two main numbers.
     * The first sum is 1+1=2, so maxDiff is 4. The second sum is 3+2=5, so minDiff is 1. The
     * message receives min first, then max.
     */
    private String findMinMaxDiffs (int[][] matrix) {
        final String msg = NbBundle.getMessage(SegmentationComponent.class, "Lbl_MinMaxDiff");
        int maxDiff = 0, minDiff = 0;
        int numCount = 0;
        final int mainNumberCount = calculator.getTicketConfig().getMainNumberCount();
        // Empty rows are skipped. The loop stops early once enough numbers are taken, or runs out
        // of rows when the matrix holds fewer numbers than mainNumberCount.
        for(int i = 0; i < matrix.length && numCount < mainNumberCount; i++) {
            if(matrix[i].length == 0) {
                continue;
            }
            final int numbersToAdd = Math.min(matrix[i].length, mainNumberCount - numCount);
            maxDiff += (i + 1) * (numbersToAdd);
            numCount += numbersToAdd;
        }
        numCount = 0;
        for(int i = matrix.length - 1; i >= 0 && numCount < mainNumberCount; i--) {
            if(matrix[i].length == 0) {
                continue;
            }
            final int numbersToAdd = Math.min(matrix[i].length, mainNumberCount - numCount);
            minDiff += (i + 1) * (numbersToAdd);
            numCount += numbersToAdd;
        }
        maxDiff = translator.getNumberRange() - maxDiff;
        minDiff = translator.getNumberRange() - minDiff;
        return MessageFormat.format(msg, minDiff, maxDiff);
    }
    
    
    /**
     * Rebuilds the layout from scratch. removeAll detaches the grid and status label so they can
     * be re-added either inside the split pane or directly to this component.
     */
    private void toggleSimulation () {
        removeAll();
        if(toggleSimulator.isSelected()) {
            //Split
            final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            split.setBorder(BorderFactory.createEmptyBorder());
            
            JPanel panel = new JPanel(new BorderLayout());
            // Under Aqua the panels are painted opaque with the control background; elsewhere the
            // left panel stays transparent.
            if(Utilities.isAquaLaF()) {
                panel.setBackground(Utilities.getControlBackground());
                panel.setOpaque(true);
            } else {
                panel.setOpaque(false);
            }
            panel.add(scrollTable, BorderLayout.CENTER);
            panel.add(lblStatus, BorderLayout.SOUTH);
            split.setLeftComponent(panel);
            
            panel = new JPanel(new BorderLayout());
            final JPanel panelTop = new JPanel(new BorderLayout());
            panelTop.setBorder(Utilities.getToolbarBorder());
            panelTop.add(simulator.getOptions(), BorderLayout.WEST);
            panel.add(panelTop, BorderLayout.NORTH);
            panel.add(simulator, BorderLayout.CENTER);
            split.setRightComponent(panel);
            if(Utilities.isAquaLaF()) {
                panel.setBackground(Utilities.getControlBackground());
                panel.setOpaque(true);
                panelTop.setBackground(Utilities.getControlBackground());
                panelTop.setOpaque(true);
            }
            
            add(split, BorderLayout.CENTER);
        } else {
            //Show single
            add(scrollTable, BorderLayout.CENTER);
            add(lblStatus, BorderLayout.SOUTH);
        }
        // The component tree changed, so layout is invalidated and redone and the area repainted.
        invalidate();
        revalidate();
        repaint();
    }
    
    
    /**
     * Joins the per-segment counts with dashes, for example 3, 2 and 1 become "3-2-1", and places
     * them into the bundle message.
     */
    private String countNumbersInSegments (int level) {
        final int[] segs = history.countNumbersPerSegment(level);
        final StringBuilder res = new StringBuilder(segs.length * 5);
        for(int i = 0; i < segs.length; i++) {
            if(i > 0) res.append('-');
            res.append(segs[i]);
        }
        return NbBundle.getMessage(SegmentationComponent.class, "Lbl_NumbersPerSegment", res.toString());
    }

    
    
    
    
    
    /**
     * Paints non-selected cells by segment color. Empty-text cells get the control background
     * instead.
     */
    private static class SegmentCellDecorator extends TableCellDecorator {

        private final Color emptyCellBackground = Utilities.getControlBackground();
        private final Settings settings;

        
        public SegmentCellDecorator (Settings settings) {
            this.settings = settings;
        }
        
        
        /**
         * Segment colors come from the default settings, so they are applied only when the
         * component's settings have the same segment count and the same size for each default
         * segment. Otherwise the background is left alone. The row gives the difference as row+1.
         */
        @Override public void decorate (JComponent renderer, Object value, int row, int col, ExtendedTableModel model, boolean focused, boolean selected) {
            if(selected) return;
            if(null != value && value.toString().isEmpty()) {
                renderer.setBackground(emptyCellBackground);
            } else {
                final int diff = row + 1;
                final SettingsImpl set = SettingsImpl.getDefault();
                if(settings.getSegmentCount() != set.getSegmentCount()) return;
                final int[] defaultSegments = set.getSegments();
                for(int i = 0; i < defaultSegments.length; i++) {
                    if(settings.getSegmentSize(i) != defaultSegments[i]) return;
                }
                final int segIndex = set.getSegmentForDifference(diff);
                final Color c = SettingsImpl.getDefault().getSegmentColor(segIndex);
                renderer.setBackground(c);
            }
        }
        
    }
    
    
    
    
    
    /**
     * Paints cells with the active number coloring, falling back to the table background for
     * numbers the coloring leaves uncolored.
     */
    private static class NumberColoringDecorator extends TableCellDecorator {

        private final JTable table;

        
        public NumberColoringDecorator (JTable table) {
            this.table = table;
        }
        
        
        @Override public void decorate (JComponent renderer, Object value, int row, int col, ExtendedTableModel model, boolean focused, boolean selected) {
            // Does nothing while the table is not inside a TopComponent. Selected cells and empty
            // cells are also skipped.
            if(null == SwingUtilities.getAncestorOfClass(TopComponent.class, table)) return;
            if(selected) return;
            if(null != value && value.toString().isEmpty()) return;
            
            if(model instanceof SegmentationModel) {
                final NumberColoring nc = NumberColoring.getCurrent();
                if(nc == NumberColoring.NONE) return;
                final SegmentationModel sm = (SegmentationModel) model;
                final int num = sm.getNumberAt(row, col);
                final String poolId = sm.getPoolIdAt(row, col);
                Color color = nc.getColor(num, poolId);
                if(null == color) {
                    color = UIManager.getColor("Table.background");
                }
                renderer.setBackground(color);
            }
        }
        
    }
    
    
    
    
    
    /**
     * Non-static because its tooltip reads the combo level, history and calculator of the
     * enclosing component.
     */
    private class SegmentDistributionDecorator extends TableCellDecorator {
        @Override public void decorate (JComponent renderer, Object value, int modelRow, int modelCol, ExtendedTableModel model, boolean focused, boolean selected) {
            //Nothing, it's just a provider of tooltips
        }

        /**
         * Only the distribution column (index 1) has a tooltip. Header row r is treated as
         * difference r+1. The segment is the first one whose size is at least r+1. Its difference
         * range is the previous segment's size plus one up to its own size. Example: sizes 5, 10,
         * 20 and row 6 give segment 1 with range 6 to 10. The range is used to sum and average the
         * current level's differences.
         */
        @Override public String getTooltipText (ExtendedTable table, ExtendedTableModel model, int modelRow, int modelCol) {
            if(modelCol != 1) return null;      //distribution column
            final int level = comboLevel.getSelectedIndex();
            if(level < 0) return null;
            //Find segment index
            final Settings settings = ApiAccessor.DEFAULT.getSettings(history);
            // The segment index comes from the history's settings, while the bounds below come
            // from the calculator's settings.
            int segIndex = -1;
            for(int i = 0; i < settings.getSegmentCount(); i++) {
                if(modelRow + 1 <= settings.getSegmentSize(i)) {
                    segIndex = i;
                    break;
                }
            }
            if(segIndex < 0) return null;
            //Collect diffs from current level belonging to this segment
            int totalDiff = 0, diffCount = 0;
            final int maxDiff = SegmentationComponent.this.calculator.getSettings().getSegmentSize(segIndex);
            int minDiff = 0;
            if(segIndex > 0) {
                minDiff = SegmentationComponent.this.calculator.getSettings().getSegmentSize(segIndex - 1) + 1;
            }
            // A fresh translator is built on every tooltip request from the calculator's ticket
            // config rather than reusing the field.
            final TicketNumberTranslator translator = TicketNumberTranslator.create(SegmentationComponent.this.calculator.getTicketConfig());
            for(int i = 0, range = translator.getNumberRange(); i < range; i++) {
                final int num = translator.getNumberForIndex(i);
                final String pool = translator.getPoolIdForIndex(i);
                final int diff = SegmentationComponent.this.history.getDifference(level, num, pool);
                if(diff >= minDiff && diff <= maxDiff) {
                    totalDiff += diff;
                    diffCount++;
                }
            }
            final int[] segs = SegmentationComponent.this.history.countNumbersPerSegment(level);
            // Guards against a settings segment count larger than the counts the history reports.
            if(segIndex >= segs.length) return null;
            // An empty segment shows a not-available value instead of dividing by zero.
            final Comparable avgDiff = 0 == diffCount ? ValueSupport.NA : ValueSupport.decimal(1.0 * totalDiff / diffCount);
            // The singular message is chosen when exactly one number falls in the segment.
            return NbBundle.getMessage(SegmentationComponent.class,
                segs[segIndex] == 1 ? "Lbl_TotalNumbersInSegment_Single" : "Lbl_TotalNumbersInSegment",
                segs[segIndex], segIndex + 1, avgDiff, totalDiff
            );
        }
        
    }
    
    
    
    
    
    /**
     * Each selection change notifies listeners, which then call getTicketNumbers.
     */
    private static class SimpleTicketNumbersProvider extends TicketNumbersProvider {
        private final JTable table;
        
        public SimpleTicketNumbersProvider (JTable table) {
            this.table = table;
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                @Override public void valueChanged (ListSelectionEvent e) {
                    fireTicketNumbersChanged();
                }
            });
        }

        /**
         * Scans the view row by row, converts each selected cell to model coordinates and fills
         * main numbers in that order, skipping negative model values. It returns true as soon as
         * the buffer is full and ignores further selected cells. With too few selections it
         * returns false and leaves the buffer partly written.
         */
        @Override public boolean getTicketNumbers (TicketBuffer tb) {
            int index = 0;
            final SegmentationModel model = (SegmentationModel) table.getModel();
            for(int row = 0; row < table.getRowCount(); row++) {
                for(int col = 0; col < table.getColumnCount(); col++) {
                    if(table.isCellSelected(row, col)) {
                        final int c = table.convertColumnIndexToModel(col);
                        final int r = table.convertRowIndexToModel(row);
                        final int num = model.getNumberAt(r, c);
                        if(num >= 0) {
                            tb.getMainNumbers()[index++] = num;
                            if(index == tb.getMainNumberCount()) {
                                //Found enough
                                return true;
                            }
                        }
                    }
                }
            }
            return false;   //Not enough
        }
    }




    /**
     * pool2index maps each main pool id to its buffer slot. usedPools is reused and cleared on
     * every call.
     */
    private static class MultiPoolTicketNumbersProvider extends TicketNumbersProvider {
        private final JTable table;
        private final Map<String, Integer> pool2index;
        private final boolean[] usedPools;
        
        public MultiPoolTicketNumbersProvider (JTable table) {
            this.table = table;
            final TicketConfig config = Lottery.getCurrent().getTicketConfig();
            pool2index = new HashMap<String, Integer>(config.getMainNumberCount());
            for(int i = 0; i < config.getMainNumberCount(); i++) {
                pool2index.put(config.getMainNumberPoolId(i), i);
            }
            usedPools = new boolean[config.getMainNumberCount()];
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                @Override public void valueChanged (ListSelectionEvent e) {
                    fireTicketNumbersChanged();
                }
            });
        }

        /**
         * Returns false as soon as more numbers than slots are selected. Two numbers from the same
         * pool overwrite one slot. With no more numbers than slots, some other pool is then left
         * empty, so the final check also returns false.
         */
        @Override public boolean getTicketNumbers (TicketBuffer tb) {
            Arrays.fill(usedPools, false);
            int numCount = 0;
            final SegmentationModel model = (SegmentationModel) table.getModel();
            for(int row = 0; row < table.getRowCount(); row++) {
                for(int col = 0; col < table.getColumnCount(); col++) {
                    if(table.isCellSelected(row, col)) {
                        final int c = table.convertColumnIndexToModel(col);
                        final int r = table.convertRowIndexToModel(row);
                        final int num = model.getNumberAt(r, c);
                        if(num >= 0) {
                            numCount++;
                            if(numCount > tb.getMainNumberCount()) {
                                //Found too many
                                return false;
                            }
                            final String pool = model.getPoolIdAt(r, c);
                            final int index = pool2index.get(pool);
                            tb.getMainNumbers()[index] = num;
                            usedPools[index] = true;
                        }
                    }
                }
            }
            //Check if all pools have been selected
            for(boolean b : usedPools) {
                if(!b) return false;    //Not enough
            }
            return true;
        }
    }
    
    
    /**
     * Adds no button when the ticket config has no match-numbers filter. The action starts
     * disabled, and every selection change re-collects the selected numbers. It is enabled when at
     * least one pool list is non-empty.
     */
    private void initFilterButton (final JTable masterTable, final SegmentationModel numbersModel) {
        //Check if filtering is supported
        if(null == NumberHistoryComponent.createMatchNumbersFilter(Lottery.getCurrent().getTicketConfig())) {
            return;
        }

        //Create filter provider
        final FilterProvider pkgFilterProvider = new FilterProviderImpl(masterTable, numbersModel);

        //Create filter action
        final Action filterPackageAction = FilterPackageAction.create(pkgFilterProvider, false);
        btnFilterPackage = new JButton(filterPackageAction);
        btnFilterPackage.setIcon(new ImageIcon(com.cyleno.filtering.impl.Utils.IMG_PKG_FILTER));
        btnFilterPackage.setDisabledIcon(ImageUtilities.createDisabledIcon(btnFilterPackage.getIcon()));
        btnFilterPackage.setToolTipText("Find Package ticket with the selected numbers.");
        filterPackageAction.setEnabled(false);   //Disable by default, will be enabled automatically
        btnFilterPackage.setFocusable(false);
        masterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override public void valueChanged (ListSelectionEvent e) {
                boolean enable = false;
                final ArrayList<ArrayList<Integer>> numbers = collectNumbersForPackageFilter(masterTable, numbersModel);
                if(!numbers.isEmpty()) {
                    for(ArrayList<Integer> list : numbers) {
                        enable |= !list.isEmpty();
                    }
                }
                filterPackageAction.setEnabled(enable);
            }
        });
    }
    
    
    /**
     * Only its createFilterSettings matters here. It reads the table selection at call time, so
     * the filter matches what is selected when the action runs.
     */
    private static class FilterProviderImpl extends FilterProvider {

        private final JTable table;
        private final SegmentationModel model;

        public FilterProviderImpl (JTable masterTable, SegmentationModel model) {
            super("dummy", "dummy", HelpCtx.DEFAULT_HELP);
            this.model = model;
            this.table = masterTable;
        }

        @Override public boolean isSupported (TicketConfig config) {
            return true;
        }

        @Override public FilterSettings createFilterSettings (TicketConfig config) throws IOException {
            final FilterSettings res = NumberHistoryComponent.createMatchNumbersFilter(config);
            final ArrayList<ArrayList<Integer>> numbers = collectNumbersForPackageFilter(table, model);
            NumberHistoryComponent.setValue(res, "numbers", numbers);
            return res;
        }

    }


    /**
     * Returns one list per distinct key in pool2index, filled with selected numbers in view order.
     * A single-pool config also maps "main" to list 0, so cells reporting that id land in the
     * first list. Negative model values are skipped.
     */
    private static ArrayList<ArrayList<Integer>> collectNumbersForPackageFilter (JTable table, SegmentationModel model) {
        final TicketConfig config = Lottery.getCurrent().getTicketConfig();
        final int count = config.isSingleMainPool() ? 1 : config.getMainNumberCount();
        final ArrayList<ArrayList<Integer>> numbers = new ArrayList<ArrayList<Integer>>(count);
        final Map<String, Integer> pool2index = new HashMap<String, Integer>(config.getMainNumberCount());
        for(int i = 0; i < config.getMainNumberCount(); i++) {
            pool2index.put(config.getMainNumberPoolId(i), i);
        }
        if(config.isSingleMainPool()) {
            pool2index.put("main", 0);
        }
        for(int i = 0; i < pool2index.size(); i++) {
            numbers.add(new ArrayList<Integer>(30));
        }
        for(int row = 0; row < table.getRowCount(); row++) {
            for(int col = 0; col < table.getColumnCount(); col++) {
                if(table.isCellSelected(row, col)) {
                    final int c = table.convertColumnIndexToModel(col);
                    final int r = table.convertRowIndexToModel(row);
                    final int num = model.getNumberAt(r, c);
                    if(num >= 0) {
                        final String poolId = model.getPoolIdAt(r, c);
                        final int pos = pool2index.get(poolId);
                        numbers.get(pos).add(num);
                    }
                }
            }
        }
        return numbers;
    }


    
    /**
     * Copies the whole grid as tab-separated text with blank fields for unselected cells, keeping
     * the cells' positions.
     */
    static class TableTransferHandler extends TransferHandler implements UIResource {

        @Override protected Transferable createTransferable(JComponent c) {
            if(c instanceof JTable) {
                final JTable table = (JTable) c;
                final StringBuilder plainBuf = new StringBuilder();
                for(int row = 0; row < table.getRowCount(); row++) {
                    for(int col = 0; col < table.getColumnCount(); col++) {
                        if(table.isCellSelected(row, col)) {
                            final String val = Utilities.getText(table, row, col);
                            plainBuf.append(val).append("\t");
                        } else {
                            plainBuf.append("\t");
                        }
                    }
                    // Replaces the row's trailing tab with a newline. Example: a 2x2 grid with
                    // only the top-right cell selected yields "\tX\n\t" after the final newline is
                    // removed.
                    plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
                }
                plainBuf.deleteCharAt(plainBuf.length() - 1);
                return new StringSelection(plainBuf.toString());
            }
            return null;
        }

        /**
         * Only copying is offered, so drags and cuts never remove cells from the table.
         */
        @Override public int getSourceActions(JComponent c) {
            return TransferHandler.COPY;
        }

    }


}
