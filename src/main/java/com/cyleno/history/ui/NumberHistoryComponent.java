/*
 * Builds the number-history view: a main table of per-number history, optionally widened by
 * extension columns, shown in one scroll grid beside a pool-numbers table, with an optional sums
 * strip underneath labelled by a two-row header. Horizontal scrolling and column-width changes in
 * the main table are mirrored onto the sums table. The display type is read from preferences at
 * construction, applied to both history models, and written back when the combo changes. Row
 * selection in the main table feeds both the add-to-package ticket provider and the filter-package
 * button. The button's Match Numbers filter settings are created and filled through reflection.
 * setWhatIf pushes a hypothetical draw into ticket-based histories and refreshes the tables.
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
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.TableModelExtension;
import com.cyleno.ui.api.TicketNumbersProvider;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Instances come only from the two create factories, and the constructor wires everything in
 * order, so createOptions runs last, after numbersProvider, btnFilterPackage and both models
 * exist.
 */
class NumberHistoryComponent extends AbstractSubComponent {

  /**
   * Toolbar with the display options and package actions.
   */
  private final JToolBar options;
  private final NumberHistory numberHistory;
  /**
   * May be null; then no sums strip is built and modelSums, tableSums and scrollSums stay null.
   */
  private final SumHistory sumHistory;
  /**
   * Table holding the data.
   */
  private final JScrollPane scrollMain;
  private final ExtendedTable tableMain;
  private final NumberHistoryModel modelMain;
  private final JScrollPane scrollSums;
  private final ExtendedTable tableSums;
  private final LatestSumsModel modelSums;
  /**
   * Table with highlighting
   */
  private final ExtendedTable tableNumbers;
  /**
   * Receives tableMain, so its rows follow the main table's sorting and selection.
   */
  private final PoolNumbersModel modelNumbers;
  /**
   * Headers of the sums.
   */
  private final ExtendedTable tableSumHeader;
  private final ExtendedTableModel modelSumHeader;
  /**
   * Provides currently selected numbers.
   */
  private final TicketNumbersProvider numbersProvider;

  /**
   * drawIndex picks the baseline sums: for a non-negative index it uses getSums(drawIndex - 1),
   * otherwise the latest sums. For example, with 10 draws create passes 9, so sums of draw 8 are
   * used.
   */
  private NumberHistoryComponent(HistoryCalculator calculator, NumberHistory numberHistory, SumHistory sumHistory, int drawIndex, Draw nextDraw, boolean isDetailsComponent) {
    super(calculator, true);

    this.numberHistory = numberHistory;
    this.sumHistory = sumHistory;
    this.isDetailsComponent = isDetailsComponent;

    modelMain = new NumberHistoryModel(numberHistory, ApiAccessor.DEFAULT.getTranslator(calculator));

    ExtendedTableModel model = modelMain;
    // Extension columns are appended to the main model; extraCols is their count, e.g. 12 total
    // minus 10 base columns gives 2, which is handed to LatestSumsModel.
    TableModelExtension[] extensions = Utils.findAllNumberHistoryExtensions(numberHistory);
    int extraCols = 0;
    if (extensions.length != 0) {
      model = ExtendedTableModel.create(modelMain, extensions);
      extraCols = model.getColumnCount() - modelMain.getColumnCount();
    }

    tableMain = new MyTable(model);
    tableMain.setCellDecorators(new TableCellDecorator[]{new SegmentColorDecorator()});
    // Sorting cycles ascending, descending, unsorted; see MyTableSorter.
    tableMain.setRowSorter(new MyTableSorter<ExtendedTableModel>(model));
    // The pool-numbers rows depend on the main table's row order, so any sort change must refresh
    // them; modelNumbers is read when the event fires, after the constructor has assigned it.
    tableMain.getRowSorter().addRowSorterListener(new RowSorterListener() {
      public void sorterChanged(RowSorterEvent e) {
        modelNumbers.fireTableDataChanged();
      }
    });
    // Reordering stays off because synchronizeColumns and the header tooltips treat view column
    // indexes as model indexes.
    tableMain.getTableHeader().setReorderingAllowed(false);

    modelSumHeader = new SumHeaderModel();
    // Column widths are copied once the header is in the component hierarchy; this only happens
    // when a sums strip exists, since tableSumHeader is only shown inside scrollSums, so tableSums
    // is never null here.
    tableSumHeader = new ExtendedTable(modelSumHeader) {
      @Override
      public void addNotify() {
        super.addNotify();
        synchronizeColumns();
      }
    };

    modelNumbers = new PoolNumbersModel(ApiAccessor.DEFAULT.getTranslator(calculator), modelSumHeader, tableMain);
    // The next draw, when given, is highlighted as a ticket in the pool-numbers table.
    if (null != nextDraw) modelNumbers.setHighlight(WnAccessor.DEFAULT.draw2ticket(nextDraw));
    tableNumbers = new ExtendedTable(modelNumbers);
    tableNumbers.setCellDecorators(new TableCellDecorator[]{new HighlightDecorator(), modelNumbers.createNumberColoringDecorator()});
    NumberColoring.register(tableNumbers);
    scrollMain = Utilities.createGrid(tableMain, tableNumbers);
    scrollMain.setBorder(BorderFactory.createEmptyBorder());

    numbersProvider = new TicketNumbersProviderImpl(tableMain, modelNumbers);
    // Leaves btnFilterPackage null when Match Numbers filter settings cannot be created.
    initFilterButton(tableMain, modelNumbers);

    // display type preference
    HistoryDisplayType displayType = null;
    HistoryDisplayType[] displayTypes = HistoryDisplayType.values();
    // An out-of-range stored index leaves displayType null, so the models keep their own default
    // type.
    int selIndex = getPreferences().getInt("displayType", 0);
    if (selIndex >= 0 && selIndex < displayTypes.length) displayType = displayTypes[selIndex];

    if (null != displayType) modelMain.setDisplayType(displayType);

    if (null != sumHistory) {
      SumHistory prevSums = null;
      if (drawIndex >= 0)
        prevSums = calculator.getSums(drawIndex - 1);
      else
        prevSums = calculator.getLatestSums();
      modelSums = new LatestSumsModel(sumHistory, prevSums, extraCols);
      if (null != displayType) modelSums.setDisplayType(displayType);
      tableSums = new ExtendedTable(modelSums);
      tableSums.setTableHeader(null);
      scrollSums = Utilities.createGrid(tableSums, tableSumHeader);
      scrollSums.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollSums.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollSums.setBorder(BorderFactory.createEmptyBorder());
      // Minimum height fits the two sum rows.
      scrollSums.setMinimumSize(new Dimension(50, tableSums.getRowHeight() * 2));
      scrollSums.getVerticalScrollBar().setEnabled(false);
      Utilities.adjustPreferredSize(scrollSums, tableSums, 2);

      // Copies only the main viewport's x position into the sums viewport and keeps its own y, so
      // both scroll sideways together.
      scrollMain.getViewport().addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          Point position = scrollMain.getViewport().getViewPosition();
          scrollSums.getViewport().setViewPosition(new Point(position.x, scrollSums.getViewport().getViewPosition().y));
        }
      });

      // Only width changes matter for alignment; the other column events are ignored.
      tableMain.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
        public void columnAdded(TableColumnModelEvent e) {
        }

        public void columnRemoved(TableColumnModelEvent e) {
        }

        public void columnMoved(TableColumnModelEvent e) {
        }

        public void columnMarginChanged(ChangeEvent e) {
          synchronizeColumns();
        }

        public void columnSelectionChanged(ListSelectionEvent e) {
        }

      });

      // The sums table is exported together with the main table only when it exists.
      ExportsSupport.makeExportable(NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_NUMBER_HISTORY"), tableMain, tableSums);

    } else {
      scrollSums = null;
      tableSums = null;
      modelSums = null;
      ExportsSupport.makeExportable(NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_NUMBER_HISTORY"), tableMain);
    }

    setLayout(new GridBagLayout());
    // Main grid takes all spare space; the 5-pixel bottom inset separates it from the sums strip.
    add(scrollMain, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    if (null != sumHistory) {
      // An empty label with a one-pixel bottom border in the sums table's grid color draws a
      // divider line above the strip.
      JLabel lbl = new JLabel();
      lbl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, tableSums.getGridColor()));
      add(lbl, new GridBagConstraints(0, 1, 1, 1, 1d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      // weighty 0 and horizontal fill keep the strip at its preferred height while the main grid
      // grows.
      add(scrollSums, new GridBagConstraints(0, 2, 1, 1, 1d, 0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    // Must be last because the toolbar uses btnFilterPackage, numbersProvider and both models.
    options = createOptions();
  }

  /**
   * Creates the component for the latest draw.
   */
  static AbstractSubComponent create(HistoryCalculator calculator) {
    // Latest-draw variant: no next draw to highlight, and setWhatIf may replace the number
    // history's ticket.
    return new NumberHistoryComponent(calculator, calculator.getLatestNumbers(), calculator.getLatestSums(), calculator.getDrawCount() - 1, null, false);
  }

  /**
   * Creates the details variant for the given histories.
   */
  static AbstractSubComponent create(HistoryCalculator calculator, NumberHistory numberHistory, SumHistory sumHistory, Draw nextDraw, int drawIndex) {
    // Details variant: setWhatIf leaves numberHistory and the highlight untouched.
    return new NumberHistoryComponent(calculator, numberHistory, sumHistory, drawIndex, nextDraw, true);
  }

  @Override
  public JComponent getOptions() {
    return options;
  }

  private JToolBar createOptions() {
    // Removal of the toolbar from the hierarchy triggers storing the mapped preferences.
    JToolBar res = new JToolBar() {
      @Override
      public void removeNotify() {
        prefsMapper.store();
        super.removeNotify();
      }
    };
    res.setFloatable(false);
    res.setBorder(BorderFactory.createEmptyBorder());
    res.setBorderPainted(false);

    res.add(new JLabel(NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_SHOW_AS")));

    final JComboBox combo = new JComboBox(HistoryDisplayType.values());
    // The stored index is selected before the listener is added, so the initial selection does not
    // write preferences back.
    combo.setSelectedIndex(getPreferences().getInt("displayType", 0));
    combo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        HistoryDisplayType type = (HistoryDisplayType) combo.getSelectedItem();
        // Guards against a combo with no selection; the listener may run for both the deselect and
        // select events of one change, reapplying the same type.
        if (null == type) return;
        modelMain.setDisplayType(type);
        if (null != modelSums) modelSums.setDisplayType(type);
        getPreferences().putInt("displayType", combo.getSelectedIndex());
      }
    });
    res.add(combo);

    // Absent when the Match Numbers filter is unavailable.
    if (null != btnFilterPackage) res.add(btnFilterPackage);
    res.add(ControlsFactory.createAddTicketToPackage(numbersProvider));

    // Binds the combo to the "displayType" key with default 0 so prefsMapper.store saves it on
    // removal.
    prefsMapper.map("displayType", 0, combo);

    res.setOpaque(false);

    return res;
  }

  /**
   * Copies width limits from each main column to the sums column at the same index, up to the
   * smaller column count; e.g. 12 main and 10 sum columns copy only the first 10.
   */
  private void synchronizeColumns() {
    for (int i = 0; i < tableMain.getColumnCount() && i < tableSums.getColumnCount(); i++) {
      TableColumn numCol = tableMain.getColumnModel().getColumn(i);
      TableColumn sumCol = tableSums.getColumnModel().getColumn(i);
      sumCol.setWidth(numCol.getWidth());
      sumCol.setMaxWidth(numCol.getMaxWidth());
      sumCol.setMinWidth(numCol.getMinWidth());
      sumCol.setPreferredWidth(numCol.getPreferredWidth());
    }
  }

  @Override
  public void setWhatIf(Draw d) {
    // A null draw clears any what-if ticket via reset.
    Ticket t = null == d ? null : WnAccessor.DEFAULT.draw2ticket(d);
    // Only the latest-draw variant swaps the number history's ticket; both models are refreshed
    // since sums depend on the same draw.
    if (numberHistory instanceof TicketNumberHistory && !isDetailsComponent) {
      if (null != t) {
        ((TicketNumberHistory) numberHistory).setTicket(t);
      } else {
        ((TicketNumberHistory) numberHistory).reset();
      }
      modelMain.fireTableDataChanged();
      modelSums.fireTableDataChanged();
    }
    if (sumHistory instanceof TicketSumHistory) {
      if (null != t) {
        ((TicketSumHistory) sumHistory).setTicket(t);
      } else {
        ((TicketSumHistory) sumHistory).reset();
      }
      modelSums.fireTableDataChanged();
    }
    // The highlight in the details variant stays on the next draw given at creation.
    if (!isDetailsComponent) {
      modelNumbers.setHighlight(t);
    }
    tableNumbers.repaint();
  }

  private Preferences getPreferences() {
    // A per-class node under the current lottery's preferences, with the "numberhistory" child
    // holding "displayType".
    return Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), NumberHistoryComponent.class).node("numberhistory");
  }

  // Filter Package button

  private JButton btnFilterPackage;

  private final boolean isDetailsComponent;

  /**
   * Returns without a button when Match Numbers filter settings cannot be created for the current
   * ticket config. Otherwise the action stays disabled until at least one main-table row is
   * selected.
   */
  private void initFilterButton(final JTable masterTable, PoolNumbersModel numbersModel) {
    if (null == createMatchNumbersFilter(Lottery.getCurrent().getTicketConfig())) return;
    FilterProvider pkgFilterProvider = new FilterProviderImpl(masterTable, numbersModel);
    final Action filterPackageAction = FilterPackageAction.create(pkgFilterProvider, false);
    btnFilterPackage = new JButton(filterPackageAction);
    btnFilterPackage.setIcon(new ImageIcon(com.cyleno.filtering.impl.Utils.IMG_PKG_FILTER));
    btnFilterPackage.setDisabledIcon(ImageUtilities.createDisabledIcon(btnFilterPackage.getIcon()));
    btnFilterPackage.setToolTipText(NbBundle.getMessage(NumberHistoryComponent.class, "Tip_FilterPackageForNumbers"));
    filterPackageAction.setEnabled(false);
    btnFilterPackage.setFocusable(false);
    masterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        filterPackageAction.setEnabled(masterTable.getSelectedRowCount() > 0);
      }
    });
  }

  /**
   * One-column, two-row header for the sums strip: row 0 shows the sum label and row 1 the what-if
   * label. The what-if label serves as the prototype value, and the text is right-aligned.
   */
  private static class SumHeaderModel extends ExtendedTableModel {

    public boolean isColumnResizable(int columnIndex) {
      return false;
    }

    @Override
    public int getRowCount() {
      return 2;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return rowIndex == 0 ? NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_SUM:") : NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_WHAT_IF:");
    }

    @Override
    protected String getPrototypeValue(int columnIndex) {
      return NbBundle.getMessage(NumberHistoryComponent.class, "Lbl_WHAT_IF:");
    }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
      return SwingConstants.RIGHT;
    }

  }

  /**
   * Extends the default two-state toggle with a third state: clicking a column already sorted
   * descending clears every sort key, returning rows to model order; non-sortable columns are
   * ignored.
   */
  private static class MyTableSorter<T extends TableModel> extends TableRowSorter<T> {

    public MyTableSorter(T model) {
      super(model);
    }

    @Override
    public void toggleSortOrder(int column) {
      if (!isSortable(column)) return;
      List<? extends RowSorter.SortKey> keys = getSortKeys();
      for (RowSorter.SortKey key : keys) {
        if (key.getColumn() == column && key.getSortOrder() == SortOrder.DESCENDING) {
          // third click, reset
          List<RowSorter.SortKey> empty = Collections.emptyList();
          setSortKeys(empty);
          return;
        }
      }
      // first and second click, follow default
      super.toggleSortOrder(column);
    }

  }

  /**
   * Colors only unselected cells holding a HistoryDifferenceValue, mapping the difference to a
   * segment index and that segment's color from the default settings.
   */
  private static class SegmentColorDecorator extends TableCellDecorator {

    public void decorate(JComponent renderer, Object value, int row, int col, ExtendedTableModel model, boolean focused, boolean selected) {
      if (selected) return;
      if (!(value instanceof HistoryDifferenceValue)) return;
      HistoryDifferenceValue hd = (HistoryDifferenceValue) value;
      int diff = hd.getDifference();
      SettingsImpl settings = SettingsImpl.getDefault();
      int segIndex = settings.getSegmentForDifference(diff);
      Color c = SettingsImpl.getDefault().getSegmentColor(segIndex);
      renderer.setBackground(c);
    }

  }

  private class MyTable extends ExtendedTable {

    public MyTable(ExtendedTableModel model) {
      super(model);
    }

    @Override
    protected JTableHeader createTableHeader() {
      return new JTableHeader(columnModel) {
        @Override
        public String getToolTipText(MouseEvent event) {
          // Columns at or beyond the history depth fall back to the normal tooltip. Each lower
          // column yields one HTML line per segment, giving its number count followed by the
          // formatted difference sum; three segments give three lines joined by br tags.
          int col = columnAtPoint(event.getPoint());
          if (col < 0 || col >= numberHistory.getDepth()) return super.getToolTipText(event);
          int[] segs = numberHistory.countNumbersPerSegment(col);
          int[] sums = numberHistory.sumNumberDiffsPerSegment(col);
          StringBuilder res = new StringBuilder();
          res.append("<html>");
          for (int i = 0; i < segs.length; i++) {
            if (i > 0) res.append("<br>");
            res.append(segs[i]);
            res.append(", ");
            res.append(NbBundle.getMessage(NumberHistoryComponent.class, "Tip_DiffSum", sums[i]));
          }
          return res.toString();
        }
      };
    }

  }

  /**
   * Each main-table selection change notifies listeners that the ticket numbers changed.
   * pool2index maps each main pool id to its position on the ticket.
   */
  private static class TicketNumbersProviderImpl extends TicketNumbersProvider {

    private final JTable table;
    private final PoolNumbersModel numbersModel;
    private final Map<String, Integer> pool2index;

    public TicketNumbersProviderImpl(JTable table, PoolNumbersModel model) {
      this.table = table;
      numbersModel = model;
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          fireTicketNumbersChanged();
        }
      });
      TicketConfig config = Lottery.getCurrent().getTicketConfig();
      pool2index = new HashMap<String, Integer>(config.getMainNumberCount());
      for (int i = 0; i < config.getMainNumberCount(); i++) {
        pool2index.put(config.getMainNumberPoolId(i), i);
      }
    }

    /**
     * Fails unless exactly as many rows are selected as the ticket has main numbers. A single pool
     * is filled in selection order. With several pools each row goes to its pool's position, and a
     * second row from an already used pool returns false, possibly after earlier positions were
     * written.
     */
    public boolean getTicketNumbers(TicketBuffer tb) {
      // fill tb if any selection, and there is the same number of selections as tb can carry
      int[] selRows = table.getSelectedRows();
      if (null == selRows || selRows.length != tb.getMainNumberCount()) return false;
      TicketConfig config = tb.getConfig();
      if (config.isSingleMainPool()) {
        int index = 0;
        for (int row : selRows) {
          int num = numbersModel.getNumberAt(row);
          tb.getMainNumbers()[index++] = num;
        }
      } else {
        boolean[] usedPools = new boolean[config.getMainNumberCount()];
        Arrays.fill(usedPools, false);
        for (int row : selRows) {
          int num = numbersModel.getNumberAt(row);
          String poolId = numbersModel.getPoolIdAt(row);
          int pos = pool2index.get(poolId);
          if (usedPools[pos]) return false;
          usedPools[pos] = true;
          tb.getMainNumbers()[pos] = num;
        }
      }
      return true;
    }

  }

  /**
   * Only builds filter settings from the current selection; the name and description passed to the
   * superclass are placeholders.
   */
  private static class FilterProviderImpl extends FilterProvider {

    private final JTable table;
    private final PoolNumbersModel model;

    public FilterProviderImpl(JTable masterTable, PoolNumbersModel model) {
      super("dummy", "dummy", HelpCtx.DEFAULT_HELP);
      this.model = model;
      this.table = masterTable;
    }

    public boolean isSupported(TicketConfig config) {
      return true;
    }

    @Override
    public FilterSettings createFilterSettings(TicketConfig config) throws IOException {
      // May be null; then setValue's reflective call fails inside its try, is logged, and null is
      // returned.
      FilterSettings res = createMatchNumbersFilter(config);

      // One number list per pool: a single pool is keyed "main" at index 0, so every selected
      // row's pool id must be a key in pool2index for the lookup below.
      int count = config.isSingleMainPool() ? 1 : config.getMainNumberCount();
      ArrayList<ArrayList<Integer>> numbers = new ArrayList<ArrayList<Integer>>(count);
      Map<String, Integer> pool2index = new HashMap<String, Integer>(config.getMainNumberCount());
      if (config.isSingleMainPool()) {
        pool2index.put("main", 0);
      } else {
        for (int i = 0; i < config.getMainNumberCount(); i++) {
          pool2index.put(config.getMainNumberPoolId(i), i);
        }
      }
      // one list of selected numbers per pool
      int[] selRows = table.getSelectedRows();
      for (int i = 0; i < pool2index.size(); i++) {
        numbers.add(new ArrayList<Integer>(selRows.length));
      }

      for (int row : selRows) {
        int num = model.getNumberAt(row);
        String poolId = model.getPoolIdAt(row);
        int pos = pool2index.get(poolId);
        numbers.get(pos).add(num);
      }
      // Writes the per-pool lists into the settings' "numbers" field through reflection.
      setValue(res, "numbers", numbers);

      return res;
    }

  }

  /**
   * Loads the Match Numbers provider by name through the class loader found in the default Lookup
   * and instantiates it. Any failure, including a missing class, is logged and yields null, which
   * initFilterButton treats as the filter being unavailable.
   */
  static FilterSettings createMatchNumbersFilter(TicketConfig config) {
    // the Match Numbers provider is loaded by class name through the global class loader

    final String className = "com.cyleno.filters.basic.MatchNumbersProvider";
    try {
      Class providerClass = Lookup.getDefault().lookup(ClassLoader.class).loadClass(className);
      FilterProvider provider = (FilterProvider) providerClass.newInstance();
      return provider.createFilterSettings(config);
    } catch (Exception e) {
      Logger.getLogger(NumberHistoryComponent.class.getName()).log(Level.WARNING, "Cannot Match Numbers filter settings field", e);
    }
    return null;
  }

  /**
   * getDeclaredField searches only the instance's runtime class, not its superclasses. A missing
   * field, wrong type or null instance is logged as a warning rather than thrown.
   */
  static void setValue(Object instance, String fieldName, Object value) {
    // sets a declared (possibly private) field via reflection
    try {
      Field f = instance.getClass().getDeclaredField(fieldName);
      f.setAccessible(true);
      f.set(instance, value);
    } catch (Exception e) {
      Logger.getLogger(NumberHistoryComponent.class.getName()).log(Level.WARNING, "Cannot set filter settings field", e);
    }
  }

}
