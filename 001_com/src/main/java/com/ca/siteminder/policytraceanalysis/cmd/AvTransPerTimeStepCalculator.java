package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * Holds the debug switch that makes CountCalculator print times that go backwards.
 */
public class AvTransPerTimeStepCalculator {
    static boolean debugTimeDiff = false;
}
