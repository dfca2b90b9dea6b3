package us.quadenia.slp.misc;

/**
 * A growable list of ints, such as a list of timeouts read from the configuration.
 */
public class IntVector
{
  private int[] _elements = new int[8];
  private int _count;

  public void addElement(int value)
  {
    if (_count == _elements.length)
    {
      int[] larger = new int[_count * 2];
      System.arraycopy(_elements, 0, larger, 0, _count);
      _elements = larger;
    }
    _elements[_count++] = value;
  }

  public int getNumberOfElements()
  {
    return _count;
  }

  public int getElementAt(int index)
  {
    if (index >= _count)
    {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return _elements[index];
  }
}
