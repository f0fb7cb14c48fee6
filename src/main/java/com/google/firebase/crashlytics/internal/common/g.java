package com.google.firebase.crashlytics.internal.common;

import java.io.File;
import java.io.FilenameFilter;

// Shared filter that delegates the name check to h.
final class g implements FilenameFilter {
  /**
   * The filter holds no state, so one shared instance serves every caller.
   */
  private static final g a = new g();

  private g() {}

  public static FilenameFilter a() {
    return a;
  }

  @Override
  public boolean accept(File dir, String filename) {
    return h.access$1800(dir, filename);
  }
}
