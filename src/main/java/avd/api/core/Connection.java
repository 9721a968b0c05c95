package avd.api.core;

import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.exceptions.ApiCommunicationException;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.IConnectionListener;
import avd.sdk.CompanionAPI;
import avd.sdk.CompanionAPIConstants;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class representing a connection to a remote or local device.
 */
public class Connection implements IConnection
{

    /**
     * Uses a named logger channel instead of the class name. Logging configuration must refer to
     * this name.
     */
    private static final Logger logger = LoggerFactory.getLogger("ApiLogConnection");

    /**
     * A single callback object is created once per Connection. The same reference is registered
     * and deregistered, so the registration can be matched when it is removed.
     */
    private CompanionAPI.CDCallback errorCallback;

    private BaseDevice device;

    private String address;

    private ConnectionType type;

    private IApiAdapter api;

    /**
     * This field is volatile because the error callback runs safeDisconnect, which writes it,
     * possibly on a thread other than the caller of connect and disconnect.
     */
    private volatile ConnectionState state;

    /**
     * These lists are copy-on-write, so listeners can be added or removed while a notification
     * loop is running over them. A loop sees the list as it was when the loop started.
     */
    private CopyOnWriteArrayList<IListenerError> errorCallbackList;

    private CopyOnWriteArrayList<IConnectionListener> connectionCallbackList;


    /**
     * Initializes a new instance of connection entity.
     *
     * @param connAddress an address of the device as string.
     * @param connType    a type of the connection.
     * @param connApi     an implementation of the CDIL device
     * @see avd.api.core.imports.IApiAdapter IApiAdapter
     */
    public Connection(String connAddress, ConnectionType connType, IApiAdapter connApi)
    {
        logger.info("Initializing an instance of connection entity with provided adapter, address and connection state");

        address = connAddress;
        type = connType;
        api = connApi;
        state = ConnectionState.Closed;


        logger.debug("Initializing an instance with api {}, address {}, connection type {} and connection state {}", api, address, type, state);

        // The anonymous callback captures this local copy, so it keeps the adapter that was given
        // to the constructor.
        final IApiAdapter localApi = api;

        errorCallbackList = new CopyOnWriteArrayList<IListenerError>();

        // internal callback for catching errors from connection
        errorCallback = new CompanionAPI.CDCallback()
        {
            @Override
            public void NotifyCallback(Object data)
            {
                logger.info("Connection error callback has been raised and caught by the connection entity");
                CompanionAPI.CDCallbackErrorData callbackData = (CompanionAPI.CDCallbackErrorData) data;

                // The connection is torn down before listeners are told of the error. As a result,
                // getState() already returns Closed inside onErrorReceived.
                safeDisconnect();

                // The device can still be null here if setParentDevice was never called, and
                // listeners will then receive null as the source.
                logger.debug("Connection error callback informs of error {} for device {}", callbackData.nError, device);
                String errorText = null;

                try
                {
                    // An error code of 0 is taken to mean the link was lost. It is not looked up
                    // in the adapter.
                    if (callbackData.nError == 0)
                    {
                        errorText = "Connection with the device lost.";
                    }
                    else
                    {
                        errorText = localApi.getErrorText(callbackData.nError);
                    }
                }
                catch (ApiConfigurationException e)
                {
                    // If the error text cannot be retrieved, listeners are still notified with a
                    // fixed message. The lookup failure is never passed on to them.
                    errorText = "Failed to retrieve error description.";
                }
                logger.debug("String text for connection error is {}", errorText);

                for (IListenerError callback : errorCallbackList)
                {
                    callback.onErrorReceived(errorText, callbackData.nError, device);
                }
            }
        };

        connectionCallbackList = new CopyOnWriteArrayList<IConnectionListener>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws ApiCommunicationException
    {
        try
        {
            logger.info("Attempting to connect to the device");

            // connecting is not necessary if the entity is already in opened state
            if (state == ConnectionState.Open)
            {
                return;
            }

            // connect to the device
            api.connectToDevice(type.getValue(), address);

            logger.info("Re-registering existing instance of connection as a listener to error callbacks");
            // The callback is registered only after the device connects successfully.
            api.registerCallback(errorCallback, CompanionAPIConstants.CB_CONNECTION_ERROR);

            // State is set to Open before connection listeners are called, so they see the
            // connection as Open. An exception thrown by a listener leaves state at Open.
            state = ConnectionState.Open;

            for (IConnectionListener callback : connectionCallbackList)
            {
                callback.onConnectionEstablished();
            }

            logger.debug("Connect successful, state is now {} ", state);
        }
        catch (ApiConfigurationException e)
        {
            throw new ApiCommunicationException(e, e.getErrorCode());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() throws ApiCommunicationException
    {
        logger.debug("disconnect method invoked, state is now {} ", state);

        // Only the Open path reports errors to the caller. Any other state falls through to
        // safeDisconnect, which swallows errors from the adapter.
        if (state == ConnectionState.Open)
        {
            try
            {
                logger.info("Attempting to disconnect from the device");
                // The callback is deregistered before disconnecting. This order keeps the error
                // callback from firing because of the disconnect itself.
                api.deregisterCallback(errorCallback);
                api.disconnectFromDevice();

                // If either adapter call throws, state stays Open.
                state = ConnectionState.Closed;
            }
            catch (ApiConfigurationException e)
            {
                throw new ApiCommunicationException(e, e.getErrorCode());
            }
        }
        else
        {
            safeDisconnect();
        }

        logger.debug("Disconnect successful, state is now {} ", state);
    }

    /**
     * Safe disconnect from the device (with error ignore) and close the connection functional state (if not open).
     */
    private void safeDisconnect()
    {
        logger.debug("Performing safe disconnect. Current connection state is {}", state);

        logger.debug("Deregistering internal callback.");
        try
        {
            api.deregisterCallback(errorCallback);
        }
        catch (ApiConfigurationException e)
        {
            logger.debug("An error occurred during deregistering internal callback. Error code is {}", e.getErrorCode());
        }

        logger.debug("Performing CDIL-level disconnect.");
        try
        {
            api.disconnectFromDevice();
        }
        catch (ApiConfigurationException e)
        {
            logger.debug("An error occurred during performing CDIL-level disconnect. Error code is {}", e.getErrorCode());
        }

        // in any case, our device will be closed regardless of errors
        state = ConnectionState.Closed;
    }

    /**
     * Gets a reference on CDIL implementation used in this entity.
     *
     * @return a reference to CDIL implementation as IApiAdapter.
     */
    public IApiAdapter getApi()
    {
        return api;
    }

    /**
     * Gets an address of current device, if applicable. For local device always empty.
     *
     * @return A device address as a String for remote devices or empty String for local devices
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * Gets a type of the device connection.
     *
     * @return a connection type as ConnectionType
     */
    @Override
    public ConnectionType getType()
    {
        return type;
    }

    /**
     * Gets a state of the device connection.
     *
     * @return a state of the device connection.
     */
    @Override
    public ConnectionState getState()
    {
        return state;
    }

    /**
     * Adds an implementation of IConnectionListener to the handling event list.
     *
     * @param callback the implementation of the callback class against IConnectionListener
     */
    public void addConnectionListener(IConnectionListener callback)
    {
        logger.debug("addConnectionListener method invoked, callback is {} ", callback);

        if (callback == null)
        {
            return;
        }

        logger.info("Adding listener to connection notifications");
        connectionCallbackList.add(callback);
    }

    /**
     * Removes an implementation of IConnectionListener from the handling event list.
     *
     * @param callback the implementation of the callback class against IConnectionListener
     */
    public void removeConnectionListener(IConnectionListener callback)
    {
        logger.debug("removeConnectionListener method invoked, callback is {} ", callback);

        if (callback == null)
        {
            return;
        }

        logger.info("Removing listener to connection notifications");
        connectionCallbackList.remove(callback);
    }

    /**
     * Sets the device that error listeners receive as the source. Before this is called, the
     * source is null.
     */
    public void setParentDevice(BaseDevice baseDevice)
    {
        device = baseDevice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void addConnectionErrorListener(IErrorListener callback) throws ApiCommunicationException
    {
        // Deprecated listeners are wrapped. The wrapper's equals compares the wrapped callback, so
        // a newly built wrapper given to the remove method can find the one that was stored.
        addListenerConnectionError(new ListenerWrapper(callback));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void removeConnectionErrorListener(IErrorListener callback) throws ApiCommunicationException
    {
        removeListenerConnectionError(new ListenerWrapper(callback));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListenerConnectionError(IListenerError callback) throws ApiCommunicationException
    {
        logger.debug("addConnectionErrorListener method invoked, callback is {} ", callback);

        // A null listener is ignored. The list does not check for duplicates, so a listener added
        // twice is called twice.
        if (callback == null)
        {
            return;
        }

        logger.info("Adding listener to connection error notifications");
        errorCallbackList.add(callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListenerConnectionError(IListenerError callback) throws ApiCommunicationException
    {
        logger.debug("removeConnectionErrorListener method invoked, callback is {} ", callback);

        // This contains check uses equals, which makes the removal of a ListenerWrapper work. Only
        // the first matching entry is removed.
        if (!errorCallbackList.contains(callback))
        {
            return;
        }

        logger.info("Removing listener from connection error notifications");
        errorCallbackList.remove(callback);
    }

    // wrapper to allow simple comparison for deprecated interfaces.
    private class ListenerWrapper implements IListenerError
    {
        private IErrorListener callback;

        public ListenerWrapper(IErrorListener rawCallback)
        {
            callback = rawCallback;
        }

        @Override
        public void onErrorReceived(final String errorText, final int errorCode, final IDevice deviceInfo)
        {
            callback.onErrorReceived(errorText, errorCode);
        }

        /**
         * Takes the outer Connection into the hash, to match equals. Wrappers belonging to
         * different connections are therefore never equal.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((callback == null) ? 0 : callback.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            ListenerWrapper other = (ListenerWrapper) obj;
            if (!getOuterType().equals(other.getOuterType()))
            {
                return false;
            }
            if (callback == null)
            {
                if (other.callback != null)
                {
                    return false;
                }
            }
            else if (!callback.equals(other.callback))
            {
                return false;
            }
            return true;
        }

        private Connection getOuterType()
        {
            return Connection.this;
        }
    }
}
