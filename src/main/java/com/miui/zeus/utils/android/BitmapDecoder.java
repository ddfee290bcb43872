/*
 * Decodes an image file into a Bitmap, either at full size or, when both a positive width and
 * height are given, at exactly that size. The sized path reads only the bounds first, picks a
 * power-of-two sample size from them, and decodes the reduced image in RGB_565. It then scales
 * that image to the target and recycles the intermediate bitmap.
 */
package com.miui.zeus.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.FileUtils;

public final class BitmapDecoder {
  private static final String TAG = "BU";

  private BitmapDecoder() {
  }

  /**
   * Passing -1 for both sizes makes the overload decode at full size.
   */
  public static Bitmap decodeFile(String path) {
    return decodeFile(path, -1, -1);
  }

  public static Bitmap decodeFile(String path, int width, int height) {
    Bitmap newBmp = null;
    if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
      try {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // In bounds-only mode the first decode returns no bitmap and only fills outWidth and
        // outHeight.
        opts.inJustDecodeBounds = (width > 0 && height > 0);
        newBmp = BitmapFactory.decodeFile(path, opts);
        if (opts.inJustDecodeBounds) {
          opts.inSampleSize = calculateInSampleSize(opts, width, height);
          opts.inJustDecodeBounds = false;
          opts.inPreferredConfig = Bitmap.Config.RGB_565;
          newBmp = BitmapFactory.decodeFile(path, opts);
          newBmp = scaleBitmap(newBmp, width, height);
        }
      } catch (Exception e) {
        Logger.warn(TAG, "decode file exception, " + path, e);
        newBmp = null;
      }
    }
    return newBmp;
  }

  private static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth,
      int reqHeight) {
    // Raw height and width of image
    final int height = opts.outHeight;
    final int width = opts.outWidth;
    int inSampleSize = 1;

    // Example: a 4000x3000 image with 500x400 requested gives halves 2000 and 1500; the factor
    // doubles to 2, then 4, and stops since 1500/4 = 375 is not above 400, so 4 is returned.
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  private static Bitmap scaleBitmap(Bitmap src, int width, int height) {
    Bitmap des = Bitmap.createScaledBitmap(src, width, height, false);
    if (src != des) {
      src.recycle();
    }
    return des;
  }
}
