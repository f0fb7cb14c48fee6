package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

// Continuation that hands the finished task and the latch to Utils.
final class t implements Continuation {
  private final CountDownLatch a;

  private t(CountDownLatch latch) {
    this.a = latch;
  }

  public static Continuation a(CountDownLatch latch) {
    return new t(latch);
  }

  @Override
  public Object then(Task task) {
    // The Tasks API calls this once the task completes. The latch and the task are passed on to
    // Utils.
    return Utils.access$400(a, task);
  }
}
