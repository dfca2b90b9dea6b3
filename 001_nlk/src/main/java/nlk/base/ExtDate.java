package nlk.base;

import java.util.Date;

/**
 * A date that may be stored in a BaseStorableObject's table.
 */
public class ExtDate extends Date
{
    private static final long serialVersionUID = -4270651981234086923L;

    public ExtDate()
    {
        super();
    }

    public ExtDate(long time)
    {
        super(time);
    }

    /** Reads the milliseconds since 1970 as text. */
    public ExtDate(String time)
    {
        super(Long.parseLong(time));
    }
}
