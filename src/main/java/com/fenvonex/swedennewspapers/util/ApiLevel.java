/*
 * Compares the platform SDK level, read once when the class loads, against version codes.
 */
package com.fenvonex.swedennewspapers.util;

import android.os.Build;

public class ApiLevel {

   private static final int sdkInt = android.os.Build.VERSION.SDK_INT;

   public static boolean isHoneycombOrLater() {
      return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
   }

   private static boolean isSdkAtLeast(int SdkNumber) {
      return sdkInt >= SdkNumber;
   }
}
