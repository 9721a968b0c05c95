package avd.api.core.imports;

import avd.sdk.CompanionAPIConstants;

/**
 * The kinds of resource the device API stores by alias.
 */
public enum ResourceMediaType {
	/**
	 * A label template.
	 */
	Lnt(CompanionAPIConstants.CON_LNT),

	/**
	 * A graphic.
	 */
	Graphic(CompanionAPIConstants.CON_GRAPHIC),

	/**
	 * A font.
	 */
	Font(CompanionAPIConstants.CON_FONT);

	private int companionApiConstantValue;

	private ResourceMediaType(int companionApiConstant) {
		companionApiConstantValue = companionApiConstant;
	}

	/**
	 * Returns the resource type code passed to the device API.
	 */
	public int getValue() {
		return companionApiConstantValue;
	}
}
