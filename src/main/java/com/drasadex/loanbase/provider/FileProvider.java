package com.drasadex.loanbase.provider;

import app.util.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
  private static final String TAG = Logger.truncateTag("FileProvider");
  private static final String[] DEFAULT_PROJECTION = new String[]{"_display_name", "_size"};

  /**
   * Set on first use and shared by every instance, so later calls ignore the Context passed in.
   */
  private static String authority = null;
  private static Uri baseUri = null;
  private static volatile UriMatcher uriMatcher = null;
  private static final int EXPORT = 500;

  @Override
  public boolean onCreate() {
    return true;
  }

  public static Uri buildFileUri(Context context, String[] pathSegments) {
    if (pathSegments == null) {
      throw new IllegalArgumentException("must provide pathSegments to buildFileUri");
    }

    Uri.Builder builder = getBaseUri(context).buildUpon();
    for (String pathSegment : pathSegments) {
      builder.appendPath(pathSegment);
    }

    return builder.build();
  }

  public static String getAuthority(Context context) {
    if (authority == null) {
      // A package named p gives the authority p.export.
      String possibleAuthority = context.getPackageName() + ".export";
      if ("loanbase".equals(possibleAuthority)) {
        throw new IllegalStateException("app must override content_authority string " +
                "resource");
      }

      authority = possibleAuthority;
    }

    return authority;
  }

  public static Uri getBaseUri(Context context) {
    if (baseUri == null) {
      baseUri = Uri.parse("content://" + getAuthority(context));
    }

    return baseUri;
  }

  private static UriMatcher getUriMatcher(Context context) {
    if (uriMatcher == null) {
      // Published only once its pattern is added, so another thread never sees it empty.
      UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
      String authority = getAuthority(context);
      matcher.addURI(authority, "export/*", EXPORT);
      uriMatcher = matcher;
    }

    return uriMatcher;
  }

  /**
   * Resolves the name against the cache directory and returns 0 for paths that escape it and, as
   * File.length does, for files that do not exist.
   */
  public long getFileSize(String filename) {
    File file = new File(getContext().getCacheDir() + File.separator + filename);
    if (!isInsideCacheDir(file)) {
      return 0L;
    }
    return file.length();
  }

  /**
   * Compares canonical paths, which resolve ".." and symbolic links, and requires the base plus a
   * trailing separator as prefix, so a sibling such as cache2 is not taken for cache and the cache
   * directory itself fails; an IOException counts as outside. Example: /x/cache/../secret becomes
   * /x/secret and fails.
   */
  private boolean isInsideCacheDir(File file) {
    try {
      String base = getContext().getCacheDir().getCanonicalPath();
      String target = file.getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  @Override
  public String getType(Uri uri) {

    switch (getUriMatcher(getContext()).match(uri)) {
      case EXPORT:
        return "text/plain";
      default:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    Logger.debug(TAG, "openFile(uri = " + uri + ", mode = " + mode);
    switch (getUriMatcher(getContext()).match(uri)) {
      case EXPORT:
        String path = uri.getPath();
        File file = new File(getContext().getCacheDir() + File.separator + path);
        if (!isInsideCacheDir(file)) {
          throw new FileNotFoundException("File not found: " + uri);
        }
        return ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_READ_ONLY);
      default:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    // Columns other than these two names are left null in the single returned row.
    if (projection == null) {
      projection = DEFAULT_PROJECTION;
    }

    MatrixCursor matrixCursor = new MatrixCursor(projection, 1);
    // The whole URI path is used, as in openFile, but the URI is not checked against the matcher
    // here.
    Long size = getFileSize(uri.getPath());
    Object[] row = new Object[projection.length];

    for (int i = 0; i < projection.length; ++i) {
      if ("_display_name".equals(projection[i])) {
        row[i] = uri.getLastPathSegment();
      } else if ("_size".equals(projection[i])) {
        row[i] = size;
      }
    }
    matrixCursor.addRow(row);
    return matrixCursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Unsupported operation");
  }
}
