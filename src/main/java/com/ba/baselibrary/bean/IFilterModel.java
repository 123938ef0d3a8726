package com.ba.baselibrary.bean;

/**
 * Supplies a tag label and extension labels; each extension result is set by its index.
 */
public interface IFilterModel {
    /**
     * 标签文本
     * @return
     */
    String getFilterText_();

    /**
     *标签文本集合
     * @return
     */
    String[] getExtendFilterTexts_();

    /**
     * 设置扩展模块文本
     * @param checkedText
     * @param index
     */
    void setExtendFilterResult(String checkedText,int index);

}
