package edu.uwf.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base class of the program's checked exceptions: a message, an optional error code and an
 * optional underlying exception. It crosses the wire inside replies, so its serialVersionUID is
 * fixed.
 */
public class GenericXcp extends Exception
{
    private static final long serialVersionUID = 4710683305112716721L;

    /** The error code; -1 when none was given. */
    private int _code = -1;

    public GenericXcp()
    {
        super();
    }

    public GenericXcp(String msg)
    {
        super(msg);
    }

    public GenericXcp(Throwable underlying)
    {
        super(underlying == null ? null : underlying.toString(), underlying);
    }

    public GenericXcp(int code, String msg)
    {
        super(msg);
        _code = code;
    }

    public GenericXcp(int code, Throwable underlying)
    {
        this(underlying);
        _code = code;
    }

    public int getCode()
    {
        return _code;
    }

    /** What the thrower says of the error, such as the id a code refers to (the message). */
    public String getInformation()
    {
        return getMessage();
    }

    /**
     * Returns the stack trace of t as text, as printStackTrace would print it.
     */
    public static String getGenericStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
