package edu.uwf.io;

import java.util.Date;

/**
 * Records exceptional events: each entry is one time-stamped line on the error stream.
 */
public class ExceptionLog
{
    public static synchronized void log(String entry)
    {
        System.err.println(new Date() + " " + entry);
    }
}
