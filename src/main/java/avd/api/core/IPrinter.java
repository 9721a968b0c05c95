package avd.api.core;

import avd.api.core.exceptions.ApiPrinterException;
import avd.api.core.imports.EnergyType;
import avd.api.core.imports.IConnectionListener;

/**
 * An interface for objects, related to a Printer feature scope.
 */
public interface IPrinter extends IComponentConfigurable, IConnectionListener
{
    /**
     * Gets a printer status as a number.
     *
     * @return A printer status as a number. Has PRINTERSTATUS_ constants declared in CompanionAPI class.
     * @throws ApiPrinterException if device API returned an error.
     */
    int getStatus() throws ApiPrinterException;

    /**
     * Gets a supply status of the printer, indicating wether a supply is currently on top of black mark or not. CDIL command SUPPLY_STATUS:OnBlackMark
     *
     * @return true if supply is on black mark, otherwise false.
     * @throws ApiPrinterException if device API returned an error.
     */
    boolean isOnBlackMark() throws ApiPrinterException;

    /**
     * Gets if printer currently is in an error state or not. CDIL command SUPPLY_STATUS:PrinterError.
     *
     * @return true if printer in an error state, otherwise false
     * @throws ApiPrinterException if device API returned an error.
     */
    boolean isInErrorState() throws ApiPrinterException;

    /**
     * Gets the model version of the printer. CDIL command PRINTER_IDENTIFICATION:FIRMWAREVERSION.
     *
     * @return a printer model version as a String.
     * @throws ApiPrinterException if device API returned an error.
     */
    String getModelVersion() throws ApiPrinterException;

    /**
     * Gets the contrast level of the printed label. CDIL command PRINTER_SETUP:HEAD CONTRAST.
     *
     * @return A contrast level of the printed label.
     * @throws ApiPrinterException if device API returned an error.
     */
    int getContrast() throws ApiPrinterException;

    /**
     * Sets the contrast level of the printed label.
     *
     * @param contrast a contrast level for the printed label, between 0 and 3.
     * @throws ApiPrinterException if device API returned an error.
     */
    void setContrast(byte contrast) throws ApiPrinterException;


    /**
     * Gets the supply position. CDIL command PRINTER_SETUP:SUPPLY POSITION.
     *
     * @return A supply position.
     * @throws ApiPrinterException if device API returned an error.
     */
    int getSupplyPosition() throws ApiPrinterException;

    /**
     * Sets a supply position.
     *
     * @param position a supply position.
     * @throws ApiPrinterException if device API returned an error.
     */
    void setSupplyPosition(byte position) throws ApiPrinterException;

    /**
     * Gets a printer supply type as enumeration.
     *
     * @return a printer supply type
     * @throws ApiPrinterException if device API returned an error.
     */
    SupplyType getSupplyType() throws ApiPrinterException;

    /**
     * Sets a printer supply type.
     *
     * @param supplyType a printer supply type
     * @throws ApiPrinterException if device API returned an error.
     */
    void setSupplyType(SupplyType supplyType) throws ApiPrinterException;

    /**
     * Gets a power mode of the printer as enumeration.
     *
     * @return A power mode of the printer as enumeration.
     * @throws ApiPrinterException if device API returned an error.
     */
    EnergyType getEnergyType() throws ApiPrinterException;

    /**
     * Sets a power mode of the printer.
     *
     * @param energyType a power mode of the printer
     * @throws ApiPrinterException if device API returned an error.
     */
    void setEnergyType(EnergyType energyType) throws ApiPrinterException;

    /**
     * Gets a on-line mode of the printer
     *
     * @return true if printer is in on-line state, otherwise false
     * @throws ApiPrinterException if device API returned an error.
     */
    boolean isOnLineMode() throws ApiPrinterException;

    /**
     * Sets a on-line mode of the printer
     *
     * @param isOnline make printer on-line if true, otherwise false
     * @throws ApiPrinterException if device API returned an error.
     */
    void setIsOnLineMode(boolean isOnline) throws ApiPrinterException;

    /**
     * Aborts all jobs have been currently sent to printer. CDIL command PRINTER_CONTROL:ABORTALLJOBS.
     *
     * @throws ApiPrinterException if device API returned an error.
     */
    void abortAllJobs() throws ApiPrinterException;

    /**
     * Aborts a print job has caused an error. CDIL command PRINTER_CONTROL:ABORTERROR.
     *
     * @throws ApiPrinterException if device API returned an error.
     */
    void abortError() throws ApiPrinterException;

    /**
     * Clear any past error wether a job caused it or not. Once the problem that has caused the error is solved, if future jobs are to be
     * sent to the printer, the error should be cleared first by calling this method. CDIL command PRINTER_CONTROL:CLEARERROR.
     *
     * @throws ApiPrinterException if device API returned an error
     */
    void clearError() throws ApiPrinterException;

    /**
     * Feeds the next label, if any. CDIL command PRINTER_CONTROL:FEED.
     *
     * @throws ApiPrinterException if device API returned an error
     */
    void feedLabel() throws ApiPrinterException;

    /**
     * Sets black mark. CDIL command PRINTER_CONTROL:GOTOBLACKMARK.
     *
     * @throws ApiPrinterException if device API returned an error
     */
    void goToBlack() throws ApiPrinterException;

    /**
     * Resynchronize printer to supplies. CDIL command PRINTER_CONTROL:PRINTER_IDENTIFICATION:RESYNCHRONIZESUPPLIES.
     *
     * @throws ApiPrinterException if device API returned an error
     */
    void resync() throws ApiPrinterException;

    /**
     * Calibrates current black mark of the printer.
     *
     * @throws ApiPrinterException if device API returned an error
     */
    void calibrateBlackMark() throws ApiPrinterException;

    /**
     * Adds an implementation of IErrorListener to the handling event list.
     *
     * @deprecated Please use addListenerPrinterError instead
     * @see #addListenerPrinterError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     * @throws ApiPrinterException if device API returned an error.
     */
    @Deprecated
    void addPrinterErrorListener(IErrorListener callback) throws ApiPrinterException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addPrinterErrorListener(IErrorListener)}.
     *
     * @deprecated Please use removeListenerPrinterError instead
     * @see #removeListenerPrinterError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     * @throws ApiPrinterException if device API returned an error.
     */
    @Deprecated
    void removePrinterErrorListener(IErrorListener callback) throws ApiPrinterException;

    /**
     * Add a listener that will be invoked when an error is raised by the device
     *
     * @param callback a listener to add.
     * @throws ApiPrinterException if device API returned an error.
     */
    void addListenerPrinterError(IListenerError callback) throws ApiPrinterException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addListenerPrinterError(IListenerError)}.
     *
     * @param callback a listener to remove
     * @throws ApiPrinterException if device API returned an error.
     */
    void removeListenerPrinterError(IListenerError callback) throws ApiPrinterException;

    /**
     * Sends a byte data to printer.
     *
     * @param data data for printing
     * @throws ApiPrinterException if device API returned an error.
     */
    void print(String jobName, int lengthData, byte[][] data) throws ApiPrinterException;
}
