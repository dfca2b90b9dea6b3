package edu.uwf.utils;

/** Ends the program after a fatal error. */
public class Exiting {

  public static void exitWithMessage(String msg) {
    System.err.println(msg);
    System.exit(1);
  }
}
