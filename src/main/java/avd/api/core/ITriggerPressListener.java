package avd.api.core;

import avd.api.core.imports.ButtonState;
import avd.api.core.imports.ButtonType;

/**
 * An interface describing objects with caught trigger press event.
 *
 * @deprecated please see IListenerTriggerPress
 */
@Deprecated
public interface ITriggerPressListener
{
    /**
     * The method that callback host class should implement, if wants to be notified for trigger press or release.
     *
     * @param button a button identification as ButtonType
     * @param state  a type of the action (trigger press or release) as ButtonState.
     */
    void onTriggerPressReceived(ButtonType button, ButtonState state);
}
