package avd.api.core.imports;

import avd.sdk.CompanionAPIConstants;

/**
 * The print head energy a printer prints with.
 */
public enum EnergyType {
	/**
	 * Standard energy.
	 */
	Standard(CompanionAPIConstants.PRT_EN_CON_STANDARD),

	/**
	 * High energy.
	 */
	High(CompanionAPIConstants.PRT_EN_CON_HIGH);

	private int companionApiConstantValue;

	private EnergyType(int companionApiConstant) {
		companionApiConstantValue = companionApiConstant;
	}

	/**
	 * Returns the value written to the device for this energy type.
	 */
	public int getValue() {
		return companionApiConstantValue;
	}

	/**
	 * Maps a value read from the device back to an energy type.
	 * @return the energy type, or null for a value with no constant.
	 */
	public static EnergyType getEnergyType(int energyTypeValue) {
		for (EnergyType energyType : values())
			if (energyType.companionApiConstantValue == energyTypeValue)
				return energyType;
		return null;
	}
}
