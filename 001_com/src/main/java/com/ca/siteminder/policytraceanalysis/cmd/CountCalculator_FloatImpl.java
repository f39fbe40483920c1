package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * A counter of double values, built for CountItem_<name>_DataType=Float. It runs the same time
 * ticks as CountCalculator, but keeps value, min and max as doubles. The long fields of the base
 * hold the rounded values, so the integer getters and the global min and max still give figures.
 * The integer setters feed the double value.
 */
class CountCalculator_FloatImpl extends CountCalculator {
    private static final long serialVersionUID = 1L;

    double floatValue, floatMaxValue, floatMinValue;

    CountCalculator_FloatImpl(String name) {
        super(name);
    }

    @Override
    public CountDataType getCountDataType() {
        return CountDataType.CountDataType_Float;
    }

    /**
     * Created on first use from the store type. The float steps are kept in memory for the Rdb
     * store type, because the tables built for it hold no float steps.
     */
    @Override
    public CountDataList getDataList() {
        if (dataList == null) {
            if (getStoreType() == SmTraceMainInterface.StoreType.STORETYPE_Disk) {
                dataList = new FloatDataList_Disk();
            } else {
                dataList = new FloatDataList_Memory();
            }
        }
        return dataList;
    }

    /**********************************************************************************
     * Tick hooks
     **********************************************************************************/

    @Override
    void updateAvValue(long currentTime) {
        long timeDifference = currentTime - lastUpdateTime;
        // Time that goes backwards adds nothing and leaves lastUpdateTime unchanged.
        if (timeDifference < 0) {
            return;
        }
        totalValue += timeDifference * floatValue;
        lastUpdateTime = currentTime;
    }

    @Override
    void startNewTimeTick() {
        super.startNewTimeTick();
        if (isResetCounterAtEachInterval()) {
            floatValue = 0;
        }
        floatMinValue = floatValue;
        floatMaxValue = floatValue;
        copyToLongValues();
    }

    @Override
    void saveTimeStep(CountStepData stepData) {
        stepData.floatValue = floatValue;
        stepData.floatMaxValue = floatMaxValue;
        stepData.floatMinValue = floatMinValue;
        super.saveTimeStep(stepData);
    }

    @Override
    void checkRange() {
        if (floatValue > floatMaxValue)
            floatMaxValue = floatValue;
        if (floatValue < floatMinValue)
            floatMinValue = floatValue;
        copyToLongValues();
        super.checkRange();
    }

    void copyToLongValues() {
        value = Math.round(floatValue);
        maxValue = Math.round(floatMaxValue);
        minValue = Math.round(floatMinValue);
    }

    @Override
    public void reset() {
        floatValue = 0;
        floatMaxValue = 0;
        floatMinValue = 0;
        super.reset();
    }

    /**********************************************************************************
     * Data methods
     **********************************************************************************/

    @Override
    public void setFloatValue(double newValue) {
        floatValue = newValue;
        checkRange();
    }

    @Override
    public void setFloatValue(long currentTimeTick, double newValue) {
        mainCheckTimeTick(currentTimeTick);
        floatValue = newValue;
        checkRange();
    }

    /**
     * Makes getAvValue return aValue exactly, as the integer setValues does.
     */
    @Override
    public void setFloatValues(long currentTimeTick, double aValue, double aMinValue, double aMaxValue) {
        floatValue = aValue;
        totalValue = aValue * getTickLength();
        floatMinValue = aMinValue;
        floatMaxValue = aMaxValue;
        checkRange();
    }

    @Override
    public void setValue(long newValue) {
        setFloatValue((double) newValue);
    }

    @Override
    public void setValue(long currentTimeTick, long newValue) {
        setFloatValue(currentTimeTick, (double) newValue);
    }

    @Override
    public void setValues(long currentTimeTick, long aValue, long aMinValue, long aMaxValue) {
        setFloatValues(currentTimeTick, aValue, aMinValue, aMaxValue);
    }

    @Override
    public void incValue() {
        floatValue++;
        checkRange();
    }

    @Override
    public void incValue(long currentTimeTick) {
        mainCheckTimeTick(currentTimeTick);
        floatValue++;
        checkRange();
    }

    @Override
    public void decValue() {
        floatValue--;
        checkRange();
    }

    @Override
    public void decValue(long currentTimeTick) {
        mainCheckTimeTick(currentTimeTick);
        floatValue--;
        checkRange();
    }

    /**********************************************************************************
     * Data lists
     **********************************************************************************/

    /**
     * Keeps the float values of each step next to the integer lists of the base.
     */
    class FloatDataList_Memory extends CountDataList_Memory {
        ArrayList<Double> floatValues = new ArrayList<Double>();
        ArrayList<Double> floatMaxValues = new ArrayList<Double>();
        ArrayList<Double> floatMinValues = new ArrayList<Double>();

        @Override
        public void addFromStepData(CountStepData stepData) {
            super.addFromStepData(stepData);
            floatValues.add(stepData.floatValue);
            floatMaxValues.add(stepData.floatMaxValue);
            floatMinValues.add(stepData.floatMinValue);
        }
        @Override
        public void clear() {
            super.clear();
            floatValues = new ArrayList<Double>();
            floatMaxValues = new ArrayList<Double>();
            floatMinValues = new ArrayList<Double>();
        }
        @Override
        public ArrayList<Double> getFloatValues() {
            return floatValues;
        }
        @Override
        public ArrayList<Double> getFloatMaxValues() {
            return floatMaxValues;
        }
        @Override
        public ArrayList<Double> getFloatMinValues() {
            return floatMinValues;
        }
    }

    /**
     * Writes each step to the save file, as CountDataList_Disk does, and loads the file into the
     * memory lists on the first read.
     */
    class FloatDataList_Disk extends FloatDataList_Memory {
        @Override
        public void addFromStepData(CountStepData stepData) {
            appendToDisk(stepData);
        }
        @Override
        public void closeTrace() {
            closeOutputStream();
        }
        @Override
        public void clear() {
            File file = getSaveFile();
            if (file.exists()) {
                file.delete();
            }
            super.clear();
        }
        @Override
        public void load() {
            if (isSaveFileExists() == false)
                return;
            ObjectInputStream is = getInputStream();
            while (true) {
                CountStepData stepData = readNext(is);
                if (stepData == null)
                    break;
                // Goes to the memory lists, not back to the file.
                super.addFromStepData(stepData);
            }
            closeInputStream(is);
        }
        void checkLoad() {
            // The output stream must be closed before reading, so the reader sees a complete
            // stream. The file is read only while the lists are empty.
            if (isWriting()) {
                closeOutputStream();
            }
            if (timeTickLabel.size() == 0) {
                load();
            }
        }
        @Override
        public ArrayList<Long> getValues() {
            checkLoad();
            return super.getValues();
        }
        @Override
        public ArrayList<Long> getMaxValues() {
            checkLoad();
            return super.getMaxValues();
        }
        @Override
        public ArrayList<Long> getMinValues() {
            checkLoad();
            return super.getMinValues();
        }
        @Override
        public ArrayList<Double> getAvValues() {
            checkLoad();
            return super.getAvValues();
        }
        @Override
        public ArrayList<Date> getTimeTickLabels() {
            checkLoad();
            return super.getTimeTickLabels();
        }
        @Override
        public ArrayList<Double> getFloatValues() {
            checkLoad();
            return super.getFloatValues();
        }
        @Override
        public ArrayList<Double> getFloatMaxValues() {
            checkLoad();
            return super.getFloatMaxValues();
        }
        @Override
        public ArrayList<Double> getFloatMinValues() {
            checkLoad();
            return super.getFloatMinValues();
        }
    }
}
