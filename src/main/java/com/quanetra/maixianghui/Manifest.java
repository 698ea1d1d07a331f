/*
 * Holds the custom push permission name as a string constant.
 */
package com.quanetra.maixianghui;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.quanetra.maixianghui.permission.JPUSH_MESSAGE";
  }
}
