package avd.api.core.imports;

/**
 * The device buttons whose presses are reported to the application.
 */
public enum ButtonType {
	/**
	 * The scan trigger.
	 */
	Trigger,

	/**
	 * The feed button.
	 */
	FeedButton
}
