/*
 * Two-value visibility state, either hidden or shown.
 */
package com.fenletia.elite.teleprompter.Activity;

public enum State {
    Hidden,

    SHOW,
}
