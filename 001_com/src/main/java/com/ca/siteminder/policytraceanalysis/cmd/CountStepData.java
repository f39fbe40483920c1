package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.Serializable;
import java.util.Date;

/**
 * The values of one finished time tick of a counter. Written to and read back from the disk store,
 * so it must stay Serializable. The float fields are filled only by float counters.
 */
class CountStepData implements Serializable {
    private static final long serialVersionUID = 1L;

    Date timeTickLabel;
    long value;
    long maxValue;
    long minValue;
    double avValue;

    double floatValue;
    double floatMaxValue;
    double floatMinValue;

    @Override
    public String toString() {
        // For example "Tue Jun 07 10:00:00 CEST 2011 value:3 min:1 max:5 av:2.5".
        return timeTickLabel + " value:" + value + " min:" + minValue
                + " max:" + maxValue + " av:" + avValue;
    }
}
