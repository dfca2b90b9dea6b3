package core.util;

/** Something that shows the progress of a long task and lets the user stop it. */
public interface ProgressReporter {

  /** True once the user asked to stop. */
  boolean checkAbort();
}
