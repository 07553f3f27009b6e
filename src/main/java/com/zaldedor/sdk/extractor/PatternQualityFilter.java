package com.zaldedor.sdk.extractor;

/**
 * Contains the possible values to set to Mode property from PatternQualityFilter object
 */
public enum PatternQualityFilter
{
	/**
	 * No use the quality filter
	 */
	Off (0),		
	/**
	 * Extraction in Low levels
	 */
	Low (1),
	/**
	 * Extraction in Medium levels
	 */
	Medium (2),
	/**
	 * Extraction in High Levels
	 */
	High (3);
	
	/**
	 * Codes 0 to 3 rise with the filter level, and Off is 0.
	 */
	PatternQualityFilter(int value)
    {
        _value = value;
    }
    
    private int _value;
    /**
     *
     * @param value PatternQualityFilter
     * @return Value that matches PatternQualityFilter
     */
    public static int getValue(PatternQualityFilter value) {
        if (value == null) throw new NullPointerException();
        return value._value;
    }
    /**
     *
     * @param value PatternQualityFilter mode
     * @return PatternQualityFilter object that matches value
     */
    public static PatternQualityFilter getEnum(int value) {
        // An unknown code returns null rather than a default level.
        for (PatternQualityFilter v : values()) if (v._value == value) return v;
        return null;
    }
}
