/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
