package avd.api.core;

import avd.api.core.exceptions.ApiCommunicationException;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.IConnectionListener;

/**
 * An interface describing connection to a device, either remote or local.
 */
public interface IConnection
{

    /**
     * Opens the connection. Calling it again while already open is expected to do nothing.
     */
    public abstract void connect() throws ApiCommunicationException;

    /**
     * Closes the connection. Implementations may treat a call made while not open as a best-effort
     * cleanup.
     */
    public abstract void disconnect() throws ApiCommunicationException;

    /**
     * Returns the adapter that this connection uses for all calls to the device.
     */
    public abstract IApiAdapter getApi();

    /**
     * Returns the device address given at construction.
     */
    public abstract String getAddress();

    /**
     * Returns the connection type given at construction.
     */
    public abstract ConnectionType getType();

    /**
     * Returns the current connection state.
     */
    public abstract ConnectionState getState();

    /**
     * Adds an implementation of IConnectionListener to the handling event list.
     *
     * @param callback the implementation of the callback class against IConnectionListener
     */
    public abstract void addConnectionListener(IConnectionListener callback);

    /**
     * Removes an implementation of IConnectionListener from the handling event list.
     *
     * @param callback the implementation of the callback class against IConnectionListener
     */
    public abstract void removeConnectionListener(IConnectionListener callback);

    /**
     * Add listener that will be invoked an error received by connection
     *
     * @deprecated Please use addListenerConnectionError
     * @see #addListenerConnectionError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     * @throws ApiCommunicationException if device API returned an error.
     */
    @Deprecated
    void addConnectionErrorListener(IErrorListener callback) throws ApiCommunicationException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via {@link #addConnectionErrorListener(IErrorListener)}.
     *
     * @deprecated Please use removeListenerConnectionError
     * @see #removeListenerConnectionError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     * @throws ApiCommunicationException if device API returned an error.
     */
    @Deprecated
    void removeConnectionErrorListener(IErrorListener callback) throws ApiCommunicationException;

    /**
     * Add listener that will be invoked an error received by connection
     *
     * @param callback an implementation of the callback class against IListenerError
     * @throws ApiCommunicationException if device API returned an error.
     */
    void addListenerConnectionError(IListenerError callback) throws ApiCommunicationException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via {@link #addListenerConnectionError(IListenerError)}.
     *
     * @param callback an implementation of the callback class against IListenerError
     * @throws ApiCommunicationException if device API returned an error.
     */
    void removeListenerConnectionError(IListenerError callback) throws ApiCommunicationException;
}
