/*
 * Reports transaction times in milliseconds by dividing the stored microseconds by 1000 and
 * labelling them "ms", and clones itself through a new instance filled by copyFrom.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * The transaction calculator that reports its times in milliseconds.
 */
public class AvTransTimeCalculator_MilliSec extends AvTransTimeCalculator {
    private static final long serialVersionUID = 1L;

    public AvTransTimeCalculator_MilliSec(String seriesName) {
        super(seriesName);
    }

    @Override
    public AvTransTimeCalculator createClone() {
        AvTransTimeCalculator_MilliSec clone = new AvTransTimeCalculator_MilliSec(getName());
        clone.copyFrom(this);
        return clone;
    }

    @Override
    double toReportTime(long microSec) {
        // Dividing by 1000.0 keeps the fraction: 2500 microseconds give 2.5, not 2.
        return microSec / 1000.0;
    }

    @Override
    String getReportTimeUnit() {
        return "ms";
    }
}
