/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        // JavaOnlyMap here, not WritableNativeMap.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
