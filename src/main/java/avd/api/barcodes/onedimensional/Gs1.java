package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Gs1 symbology, bound to the scanner's adapter.
 */
public class Gs1 {
    protected IApiAdapter api;

    public Gs1(IApiAdapter api) {
        this.api = api;
    }
}
