package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Code128 symbology, bound to the scanner's adapter.
 */
public class Code128 {
    protected IApiAdapter api;

    public Code128(IApiAdapter api) {
        this.api = api;
    }
}
