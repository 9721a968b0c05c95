package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's D2of5 symbology, bound to the scanner's adapter.
 */
public class D2of5 {
    protected IApiAdapter api;

    public D2of5(IApiAdapter api) {
        this.api = api;
    }
}
