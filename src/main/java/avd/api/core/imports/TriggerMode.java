package avd.api.core.imports;

import avd.sdk.CompanionAPIConstants;

/**
 * What the device does when its trigger is pressed.
 */
public enum TriggerMode {
	/**
	 * The trigger starts a scan.
	 */
	Scan(CompanionAPIConstants.SYS_TM_CON_SCAN),

	/**
	 * The trigger drops a label.
	 */
	Drop(CompanionAPIConstants.SYS_TM_CON_DROP),

	/**
	 * The trigger press is forwarded to the application.
	 */
	Forward(CompanionAPIConstants.SYS_TM_CON_FORWARD);

	private int companionApiConstantValue;

	private TriggerMode(int companionApiConstant) {
		companionApiConstantValue = companionApiConstant;
	}

	/**
	 * Returns the value written to the device for this mode.
	 */
	public int getValue() {
		return companionApiConstantValue;
	}

	/**
	 * Maps a value read from the device back to a trigger mode.
	 * @return the trigger mode, or null for a value with no constant.
	 */
	public static TriggerMode getTriggerMode(int triggerModeValue) {
		for (TriggerMode triggerMode : values())
			if (triggerMode.companionApiConstantValue == triggerModeValue)
				return triggerMode;
		return null;
	}
}
