/*
 * T is the wrapped result: an invocation, position info or transport info.
 */
package com.quanetra.maixianghui.dlna.domain;

/**
 * What a control action hands to its callback.
 */
public interface IResponse<T> {
    T getResponse();
}
