/*
 * Sorts TimeHqEntity objects by ascending TIME, equal TIME giving 0; compare casts both arguments,
 * so any other type throws ClassCastException.
 */
package com.zalderel.quote.util;

import com.zalderel.quote.entity.TimeHqEntity;

import java.util.Comparator;

public class TimeEntityComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        return compareTime((TimeHqEntity) o, (TimeHqEntity) t1);
    }
    public int  compareTime(TimeHqEntity start,TimeHqEntity end){
        if (end.TIME<start.TIME){
            return 1;
        }else if(end.TIME>start.TIME){
            return -1;
        }else{
            return 0;
        }
    }

}
