/*
 * Robolectric tests check a content provider that serves one bundled PDF sample: it reports the
 * PDF type, refuses writes, answers queries with name and size, and streams exactly the asset's
 * bytes. Every call goes through the app's ContentResolver, and the size and byte checks compare
 * against the same asset read directly by bundled().
 */
package io.dralebex.experience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class SampleProviderTest {
  private static final String NAME = "Dralebex-Comprehensive-Report-Sample.pdf";
  /**
   * The last path segment is the file name, so a URI one segment deeper should be rejected.
   */
  private static final Uri SAMPLE = Uri.parse("content://io.dralebex.experience.sample/" + NAME);

  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  /**
   * Reads the asset without going through the provider, giving the reference bytes the provider's
   * answers must match.
   */
  private byte[] bundled() throws Exception {
    try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open("www/assets/" + NAME)) {
      return input.readAllBytes();
    }
  }

  @Test
  public void typeIsPdfForTheSampleOnly() {
    assertEquals("application/pdf", resolver.getType(SAMPLE));
    // Appending a segment gives ".../NAME/x", which must throw rather than return a type.
    assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.withAppendedPath(SAMPLE, "x")));
  }

  @Test
  public void writesAreRefused() {
    assertThrows(UnsupportedOperationException.class, () -> resolver.insert(SAMPLE, new ContentValues()));
    assertThrows(UnsupportedOperationException.class, () -> resolver.update(SAMPLE, new ContentValues(), null, null));
    assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SAMPLE, null, null));
  }

  @Test
  public void queryGivesNameAndSize() throws Exception {
    try (Cursor cursor = resolver.query(SAMPLE, null, null, null, null)) {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      assertEquals(NAME, cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
      assertEquals(bundled().length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
    }
    // With a projection, columns come back in the requested order, and an unknown column like
    // "other" yields null rather than an error.
    try (Cursor cursor = resolver.query(SAMPLE, new String[] {OpenableColumns.DISPLAY_NAME, "other"}, null, null, null)) {
      cursor.moveToFirst();
      assertEquals(NAME, cursor.getString(0));
      assertNull(cursor.getString(1));
    }
  }

  @Test
  public void openReadsTheBundledBytesOnly() throws Exception {
    try (InputStream input = resolver.openInputStream(SAMPLE)) {
      assertArrayEquals(bundled(), input.readAllBytes());
    }
    // Opening in "rw" mode must fail, so only read access is served.
    assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(SAMPLE, "rw"));
  }
}
