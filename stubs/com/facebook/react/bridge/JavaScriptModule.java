/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react.bridge;

/**
 * A JS-side module; ReactContext.getJSModule hands out one that writes each call to the log.
 */
public interface JavaScriptModule {
}
