/*
 * Stand-in for com.xiaofeng.flowlayoutmanager.Alignment of the FlowLayoutManager library, which is
 * not served: only the LEFT alignment the app sets.
 */
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT
}
