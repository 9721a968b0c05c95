package avd.api.barcodes.twodimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Pdf417 symbology, bound to the scanner's adapter.
 */
public class Pdf417 {
    protected IApiAdapter api;

    public Pdf417(IApiAdapter api) {
        this.api = api;
    }
}
