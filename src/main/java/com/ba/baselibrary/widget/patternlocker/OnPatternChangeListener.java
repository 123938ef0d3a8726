package com.ba.baselibrary.widget.patternlocker;

import java.util.List;

/**
 * Callbacks of a {@link PatternLockerView} drawing: start, each new cell, completion and clearing.
 */
public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
