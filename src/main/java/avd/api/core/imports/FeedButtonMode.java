package avd.api.core.imports;

/**
 * What the device does when its feed button is pressed (Device parameter 0x1800,
 * SYS_SET_FEEDKEYMESSAGES).
 */
public enum FeedButtonMode {
	/**
	 * The button feeds a label.
	 */
	FeedLabel(0),

	/**
	 * The button press is sent to the application as a button message.
	 */
	SendMessage(1);

	private int companionApiConstantValue;

	private FeedButtonMode(int companionApiConstant) {
		companionApiConstantValue = companionApiConstant;
	}

	/**
	 * Returns the value written to the device for this mode.
	 */
	public int getValue() {
		return companionApiConstantValue;
	}

	/**
	 * Maps a value read from the device back to a feed button mode.
	 * @return the feed button mode, or null for a value with no constant.
	 */
	public static FeedButtonMode getFeedButtonMode(int feedButtonModeValue) {
		for (FeedButtonMode feedButtonMode : values())
			if (feedButtonMode.companionApiConstantValue == feedButtonModeValue)
				return feedButtonMode;
		return null;
	}
}
