/*
 * Sorts a two-column table by clicking the second header, then removes that column from the model.
 * The sort is expected to end and the rows to return to model order.
 */
package us.quadenia.swing;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSorterTest {

  /** The model loses the column sorted by: the table shows the columns left, in model order. */
  @Test
  public void aSortByAColumnThatIsGoneEnds() {
    DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b", "y"}, {"a", "x"}}, new Object[] {"name", "tag"});
    TableSorter sorter = new TableSorter(model);
    JTable table = new JTable(sorter);
    JTableHeader header = table.getTableHeader();
    sorter.setTableHeader(header);
    // With the default column width of 75, x = 80 falls in the second column, tag, so the row
    // tagged x sorts first.
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 80, 5, 1, false));
    assertEquals("a", sorter.getValueAt(0, 0));
    model.setColumnCount(1);
    assertEquals(1, table.getColumnCount());
    // With the tag column gone, row 0 is back in model order.
    assertEquals("b", sorter.getValueAt(0, 0));
  }
}
