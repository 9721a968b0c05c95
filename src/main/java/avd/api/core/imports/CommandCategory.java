package avd.api.core.imports;

import avd.sdk.CompanionAPIConstants;

/**
 * The categories that device parameters and commands are addressed in.
 */
public enum CommandCategory {
	/**
	 * The device itself (system settings and commands).
	 */
	Device(CompanionAPIConstants.CAT_SYSTEM),

	/**
	 * The printer.
	 */
	Printer(CompanionAPIConstants.CAT_PRINTER),

	/**
	 * The scanner.
	 */
	Scanner(CompanionAPIConstants.CAT_SCANNER);

	private byte companionApiConstantValue;

	private CommandCategory(byte companionApiConstant) {
		companionApiConstantValue = companionApiConstant;
	}

	/**
	 * Returns the category code passed to the device API.
	 */
	public byte getValue() {
		return companionApiConstantValue;
	}
}
