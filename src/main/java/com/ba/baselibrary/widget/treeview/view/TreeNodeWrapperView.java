/*
 * A LinearLayout that exposes a nodeContainer ViewGroup through a getter. Its protected
 * constructor only calls the superclass, so the field stays null here.
 */
package com.ba.baselibrary.widget.treeview.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TreeNodeWrapperView extends LinearLayout {

    private ViewGroup nodeContainer;

    public ViewGroup getNodeContainer() {
        return nodeContainer;
    }

    protected TreeNodeWrapperView(Context context) {
        super(context);
    }

}
