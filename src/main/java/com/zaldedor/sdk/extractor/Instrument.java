package com.zaldedor.sdk.extractor;

import java.util.HashMap;

/**
 * Every method is static and goes straight to the native library. No instance is needed.
 */
public class Instrument {

    /**
     * Native object pointer.
     */
    private long ptr;

    /**
     * Loading shared library.
     */
    static {
        System.loadLibrary("FPhi.Extractor");
    }

    /**
     * Retrieve the measured times from the native library.
     * @return Times by name.
     */
    public static HashMap<String, Double> getTimes() {
        // The map is built and filled by the native side.
        return nGetTimes();
    }

    /**
     * Retrieve the instrumented values from the native library.
     * @return Values by name.
     */
    public static HashMap<String, Double> getValues() {
        return nGetValues();
    }

    /**
     * Set an instrumented value in the native library.
     * @param key Name of the value.
     * @param value Value to set.
     */
    public static void setValue(String key, double value) {
        // The key and the value are passed unchanged. Java does not check them.
        nSetValue(key, value);
    }

    private native static HashMap<String, Double> nGetTimes();
    private native static HashMap<String, Double> nGetValues();
    private native static void nSetValue(String key, double value);

}
