/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
