package us.quadenia.slp.misc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the SLP library, on the java.util.logging logger "us.quadenia.slp": log() writes at FINE
 * level (shown only when that logger is set to FINE), severe() at SEVERE level.
 */
public class SLPLogger
{
  private static final Logger LOGGER = Logger.getLogger("us.quadenia.slp");

  public static void log(String message)
  {
    LOGGER.fine(message);
  }

  public static void log(Throwable throwable)
  {
    LOGGER.log(Level.FINE, String.valueOf(throwable), throwable);
  }

  public static void severe(String message)
  {
    LOGGER.severe(message);
  }

  public static void severe(String message, Throwable throwable)
  {
    LOGGER.log(Level.SEVERE, message, throwable);
  }
}
