package avd.api.core;

import avd.sdk.CompanionAPIConstants;

/**
 * An enumeration of the label supply types a printer can be set to.
 */
public enum SupplyType
{
    /**
     * Labels separated by black marks.
     */
    BlackMark(CompanionAPIConstants.PRT_ST_CON_BLACKMARK),

    /**
     * No supply indexing.
     */
    None(CompanionAPIConstants.PRT_ST_CON_NONE),

    /**
     * Continuous supply printed in line mode.
     */
    LineMode(CompanionAPIConstants.PRT_ST_CON_LINEMODE);

    private int companionApiConstantValue;

    private SupplyType(int companionApiConstant)
    {
        companionApiConstantValue = companionApiConstant;
    }

    /**
     * Returns the value written to the device for this supply type.
     */
    public int getValue()
    {
        return companionApiConstantValue;
    }

    /**
     * Maps a value read from the device back to a supply type.
     *
     * @return the supply type, or null for a value with no constant.
     */
    public static SupplyType getSupplyType(int supplyTypeValue)
    {
        for (SupplyType supplyType : values())
        {
            if (supplyType.companionApiConstantValue == supplyTypeValue)
            {
                return supplyType;
            }
        }
        return null;
    }
}
