package avd.api.barcodes.twodimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's DataMatrix symbology, bound to the scanner's adapter.
 */
public class DataMatrix {
    protected IApiAdapter api;

    public DataMatrix(IApiAdapter api) {
        this.api = api;
    }
}
