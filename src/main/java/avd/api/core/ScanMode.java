package avd.api.core;

import avd.sdk.CompanionAPIConstants;

/**
 * An enumeration of the scanner's trigger modes.
 */
public enum ScanMode
{
    /**
     * The scanner decodes while the trigger is held.
     */
    Momentary(CompanionAPIConstants.SCN_SM_CON_MOMENTARY),

    /**
     * The scanner decodes continuously.
     */
    Continuous(CompanionAPIConstants.SCN_SM_CON_CONTINUOUS),

    /**
     * The scanner's compatible mode.
     */
    Compatible(CompanionAPIConstants.SCN_SM_CON_COMPATIBLE);

    private int companionApiConstantValue;

    private ScanMode(int companionApiConstant)
    {
        companionApiConstantValue = companionApiConstant;
    }

    /**
     * Returns the value written to the device for this mode.
     */
    public int getValue()
    {
        return companionApiConstantValue;
    }

    /**
     * Maps a value read from the device back to a scan mode.
     *
     * @return the scan mode, or null for a value with no constant.
     */
    public static ScanMode getScanMode(int scanModeValue)
    {
        for (ScanMode scanMode : values())
        {
            if (scanMode.companionApiConstantValue == scanModeValue)
            {
                return scanMode;
            }
        }
        return null;
    }
}
