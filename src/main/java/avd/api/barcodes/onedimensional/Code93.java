package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Code93 symbology, bound to the scanner's adapter.
 */
public class Code93 {
    protected IApiAdapter api;

    public Code93(IApiAdapter api) {
        this.api = api;
    }
}
