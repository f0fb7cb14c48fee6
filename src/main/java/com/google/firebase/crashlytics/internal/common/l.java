package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class l implements o {

  @NonNull private final String b;
  @NonNull private final String c;
  @NonNull private final File a;

  l(@NonNull String filename, @NonNull String identifier, @NonNull File file) {
    this.b = filename;
    this.c = identifier;
    this.a = file;
  }

  // Returns the gzip-compressed file contents, or null if the file can't be read.
  @Nullable
  private byte[] d() {
    // The file is copied in 8 KB chunks, and a read of 0 or -1 ends the loop.
    byte[] buffer = new byte[8192];
    try (InputStream input = a()) {
      try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
        try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
          // A missing or non-regular file yields null rather than an empty gzip payload.
          if (input == null) {
            return null;
          }
          int readLength;
          while ((readLength = input.read(buffer)) > 0) {
            gzip.write(buffer, 0, readLength);
          }
          // finish() must run before toByteArray() so that the returned bytes include the gzip
          // trailer.
          gzip.finish();
          return output.toByteArray();
        }
      }
    } catch (IOException ignored) {
      return null;
    }
  }

  @Override
  @Nullable
  public InputStream a() {
    // Directories and missing paths give null instead of throwing.
    if (!a.exists() || !a.isFile()) {
      return null;
    }
    try {
      return new FileInputStream(a);
    } catch (FileNotFoundException ex) {
      return null;
    }
  }

  @Override
  @NonNull
  public String b() {
    // This returns the identifier c, not the filename b.
    return c;
  }

  @Override
  @Nullable
  public CrashlyticsReport.FilesPayload.File c() {
    // No payload entry is built when the contents can't be read.
    byte[] randomAccessBytes = d();
    return randomAccessBytes != null
        ? CrashlyticsReport.FilesPayload.File.builder()
            .setContents(randomAccessBytes)
            .setFilename(b)
            .build()
        : null;
  }
}
