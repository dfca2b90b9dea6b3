package us.quadenia.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column, ascending; a second click on it sorts descending, a third shows the
 * rows in model order again. The view follows every change of the model.
 */
public class TableSorter extends AbstractTableModel {

  public TableSorter() {
  }

  public TableSorter(TableModel model) {
    setTableModel(model);
  }

  public void setTableModel(TableModel model) {
    if (_model != null)
      _model.removeTableModelListener(_modelListener);
    _model = model;
    _model.addTableModelListener(_modelListener);
    resort();
  }

  /** Sorts on clicks on the header's columns. */
  public void setTableHeader(JTableHeader header) {
    header.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        JTableHeader h = (JTableHeader) e.getSource();
        int viewColumn = h.getColumnModel().getColumnIndexAtX(e.getX());
        if (viewColumn < 0)
          return;
        int column = h.getTable().convertColumnIndexToModel(viewColumn);
        _direction = (column != _column) ? 1 : (_direction == 1) ? -1 : (_direction == -1) ? 0 : 1;
        _column = column;
        resort();
      }
    });
  }

  /** The model row shown at viewIndex. */
  public int modelIndex(int viewIndex) {
    return _rows[viewIndex].intValue();
  }

  /** Compares the values of a column: numbers, dates and strings by their order, others by their text. */
  protected Comparator getComparator(int column) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass() && !(a instanceof String))
          return ((Comparable) a).compareTo(b);
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a), String.valueOf(b));
      }
    };
  }

  private void resort() {
    int n = _model.getRowCount();
    _rows = new Integer[n];
    for (int i = 0; i < n; i++)
      _rows[i] = Integer.valueOf(i);
    if (_direction != 0 && _column >= 0) {
      final Comparator values = getComparator(_column);
      Arrays.sort(_rows, new Comparator() {
        public int compare(Object a, Object b) {
          int ra = ((Integer) a).intValue(), rb = ((Integer) b).intValue();
          return _direction * values.compare(_model.getValueAt(ra, _column), _model.getValueAt(rb, _column));
        }
      });
    }
    fireTableDataChanged();
  }

  public int getRowCount() {
    return (_rows == null) ? 0 : _rows.length;
  }

  public int getColumnCount() {
    return (_model == null) ? 0 : _model.getColumnCount();
  }

  public String getColumnName(int column) {
    return _model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return _model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return _model.getValueAt(modelIndex(row), column);
  }

  private final TableModelListener _modelListener = new TableModelListener() {
    public void tableChanged(TableModelEvent e) {
      // A change of the columns may take away the one sorted by, and the table must make its columns again.
      boolean structure = e.getFirstRow() == TableModelEvent.HEADER_ROW;
      if (structure && _column >= _model.getColumnCount())
        _column = -1;
      resort();
      if (structure)
        fireTableStructureChanged();
    }
  };

  private TableModel _model;
  private Integer[] _rows;
  private int _column = -1;
  private int _direction;    // 1 ascending, -1 descending, 0 model order
}
