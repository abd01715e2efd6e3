/*
 * Serves one bundled PDF sample through a content URI that is read-only. Each public read method
 * first validates the URI path. On first use, the provider copies the asset into the app's cache.
 * It then opens that cached file for reading or reports its name and size. The sample() method is
 * synchronized, so concurrent callers cannot write the cache file twice at once.
 */
package io.dralebex.experience;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class SampleProvider extends ContentProvider {
  private static final String NAME = "Dralebex-Comprehensive-Report-Sample.pdf";

  /**
   * Accepts only the exact path "/" + NAME; any other path, including a null path, throws
   * IllegalArgumentException before any file work happens.
   */
  private void check(Uri uri) {
    if (!("/" + NAME).equals(uri.getPath())) {
      throw new IllegalArgumentException("Unknown sample");
    }
  }

  // Copies the bundled sample out of the assets into the cache once, so it can be served as a file.
  private synchronized File sample() throws FileNotFoundException {
    File file = new File(this.getContext().getCacheDir(), "sample-ca5498a74bca.pdf");
    // Only existence is checked, so a cached file that is already present is served as it is,
    // without comparing it to the asset.
    if (!file.exists()) {
      try (InputStream input = this.getContext().getAssets().open("www/assets/" + NAME);
           FileOutputStream output = new FileOutputStream(file)) {
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
          output.write(buffer, 0, count);
        }
      } catch (Exception exception) {
        // Removes a partly written copy; otherwise the next call would find the file present and
        // serve it as complete.
        file.delete();
        throw new FileNotFoundException("Sample unavailable");
      }
    }
    return file;
  }

  public boolean onCreate() { return true; }

  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    check(uri);
    // Only the exact mode "r" passes; "rw", "w" or "rt" get FileNotFoundException.
    if (!"r".equals(mode)) {
      throw new FileNotFoundException("Read only");
    }
    return ParcelFileDescriptor.open(sample(), ParcelFileDescriptor.MODE_READ_ONLY);
  }

  public String getType(Uri uri) {
    check(uri);
    return "application/pdf";
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String sort) {
    check(uri);
    // A null projection defaults to the two OpenableColumns fields that callers use for name and
    // size.
    if (projection == null) {
      projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    }
    MatrixCursor cursor = new MatrixCursor(projection);
    Object[] values = new Object[projection.length];
    long size = 0;
    try {
      size = sample().length();
    } catch (Exception exception) {
      size = 0;
    }
    // Requested columns other than DISPLAY_NAME and SIZE stay null in the row.
    for (int index = 0; index < projection.length; index += 1) {
      if (OpenableColumns.DISPLAY_NAME.equals(projection[index])) {
        values[index] = NAME;
      } else if (OpenableColumns.SIZE.equals(projection[index])) {
        values[index] = size;
      }
    }
    cursor.addRow(values);
    return cursor;
  }

  /**
   * All write operations throw, so the sample can only be read.
   */
  public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("Read only"); }
  public int update(Uri uri, ContentValues values, String where, String[] arguments) { throw new UnsupportedOperationException("Read only"); }
  public int delete(Uri uri, String where, String[] arguments) { throw new UnsupportedOperationException("Read only"); }
}
