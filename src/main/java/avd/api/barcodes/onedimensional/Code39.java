package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Code39 symbology, bound to the scanner's adapter.
 */
public class Code39 {
    protected IApiAdapter api;

    public Code39(IApiAdapter api) {
        this.api = api;
    }
}
