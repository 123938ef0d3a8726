/*
 * Orders sort items by first-word letter, with "@" ahead of and "#" behind every other letter,
 * then by first-word spelling, then by filter text.
 */
package com.ba.baselibrary.widget.sortlist;

import java.util.Comparator;

public class SortModelComparator implements Comparator<ISortModel> {

    @Override
    public int compare(ISortModel o1, ISortModel o2) {
        // Items that share "@" or "#" are ordered among themselves like any other letter.
        boolean sameLetter = o1.getSortItemFirstWordLetter_().equals(o2.getSortItemFirstWordLetter_());
        if (!sameLetter && (o1.getSortItemFirstWordLetter_().equals("@") || o2.getSortItemFirstWordLetter_().equals("#"))) {
            return -1;
        } else if (!sameLetter && (o1.getSortItemFirstWordLetter_().equals("#") || o2.getSortItemFirstWordLetter_().equals("@"))) {
            return 1;
        } else {
            // Example: letters "B" and "C" give a negative result here. Ties fall through to
            // spelling and then filter text, so 0 comes back only when all three match.
            int ompareResult = o1.getSortItemFirstWordLetter_().compareTo(o2.getSortItemFirstWordLetter_());
            if (ompareResult == 0) {
                ompareResult = o1.getSortItemFirstWordSpell_().compareTo(o2.getSortItemFirstWordSpell_());
            }
            if (ompareResult == 0) {
                return o1.getFilterText_().compareTo(o2.getFilterText_());
            }
            return ompareResult;
        }
    }

}
