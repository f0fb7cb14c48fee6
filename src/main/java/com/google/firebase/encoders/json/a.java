package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

// Shared encoder that delegates to JsonDataEncoderBuilder.
final class a implements ObjectEncoder {
  /**
   * The encoder has no state, so one shared instance is enough.
   */
  private static final a a = new a();

  private a() {}

  public static ObjectEncoder a() {
    return a;
  }

  @Override
  public void encode(Object obj, Object dataBuilder) {
    // A dataBuilder that isn't an ObjectEncoderContext throws ClassCastException here.
    JsonDataEncoderBuilder.access$800(obj, (ObjectEncoderContext) dataBuilder);
    throw null;
  }
}
