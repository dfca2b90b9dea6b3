package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The headers of a discussion thread, ordered by arrival time.
 */
public class MessageHeaderList implements Serializable {
  private static final long serialVersionUID = 1L;

  private Vector _headers;

  public MessageHeaderList(int initialCapacity, int capacityIncrement) {
    _headers = new Vector(initialCapacity, capacityIncrement);
  }

  /**
   * Appends a header.
   * @return true if the list is now out of order and needs <code>sort</code>
   */
  public boolean addElement(MessageHeader header) {
    boolean unsorted = !_headers.isEmpty() &&
      elementAt(_headers.size() - 1).getArriveTime() > header.getArriveTime();
    _headers.addElement(header);
    return unsorted;
  }

  /** Orders the headers by arrival time, oldest first. */
  public void sort() {
    Collections.sort(_headers, new Comparator() {
      public int compare(Object a, Object b) {
        return Long.compare(((MessageHeader)a).getArriveTime(), ((MessageHeader)b).getArriveTime());
      }
    });
  }

  public int size() {
    return _headers.size();
  }

  public MessageHeader elementAt(int index) {
    return (MessageHeader)_headers.elementAt(index);
  }
}
