package com.ba.baselibrary.widget.detailedlist;

/**
 * One row of a RichEditView checklist: its text and whether it is ticked.
 */
public class DetailedItem {
    private String text;
    private boolean checked;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
