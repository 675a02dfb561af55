/*
 * Orders numbers from smallest to largest by their double values with nulls first, the exact
 * reverse of NumberComparator; for example, 3 sorts before 5.
 */
package com.ralsadex.android.launcher.mode;

import java.util.Comparator;

public class NumberComparatorReversed implements Comparator<Number>{

    @Override
    public int compare(Number num1, Number num2) {
        if(num1 == null || num2 == null){
            if(num2 != null && num1 == null){
                return -1;
            }else if(num2 == null && num1 != null){
                return 1;
            }
            return 0;
        }
        if (num2.doubleValue() > num1.doubleValue()) {
            return -1;
        } else if (num2.doubleValue() < num1.doubleValue()) {
            return 1;
        } else {
            return 0;
        }
    }

}
