/*
 * A single callback the player control fires when a UI state change is requested.
 */
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
    void OnChange();
}
