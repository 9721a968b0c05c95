package avd.api.core.imports;

/**
 * Whether a reported button event is a press or a release.
 */
public enum ButtonState {
	/**
	 * The button went down.
	 */
	Pressed,

	/**
	 * The button came up.
	 */
	Released
}
