/*
 * Orders numbers from largest to smallest by their double values, placing non-null values before
 * nulls; for example, 5 sorts before 3.
 */
package com.ralsadex.android.launcher.mode;

import java.util.Comparator;

public class NumberComparator implements Comparator<Number>{

    @Override
    public int compare(Number num1, Number num2) {
        if(num1 == null || num2 == null){
            if(num1 != null && num2 == null){
                return -1;
            }else if(num1 == null && num2 != null){
                return 1;
            }
            return 0;
        }
        if (num1.doubleValue() > num2.doubleValue()) {
            return -1;
        } else if (num1.doubleValue() < num2.doubleValue()) {
            return 1;
        } else {
            return 0;
        }
    }

}
