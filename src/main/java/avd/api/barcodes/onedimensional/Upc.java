package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Upc symbology, bound to the scanner's adapter.
 */
public class Upc {
    protected IApiAdapter api;

    public Upc(IApiAdapter api) {
        this.api = api;
    }
}
