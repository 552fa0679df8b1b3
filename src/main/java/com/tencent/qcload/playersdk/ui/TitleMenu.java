/*
 * A title-bar menu entry: an icon resource id and the action run when it is chosen.
 */
package com.tencent.qcload.playersdk.ui;

public class TitleMenu {
    public interface MenuAction {
        void action();
    }

    public int iconId;
    public MenuAction action;
}
