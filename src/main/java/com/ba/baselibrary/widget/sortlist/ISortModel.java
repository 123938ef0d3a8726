/*
 * Adds two string getters to IFilterModel for sorting and grouping.
 */
package com.ba.baselibrary.widget.sortlist;

import com.ba.baselibrary.bean.IFilterModel;

public interface ISortModel extends IFilterModel {

    String getSortItemFirstWordSpell_();

    String getSortItemFirstWordLetter_();


}
