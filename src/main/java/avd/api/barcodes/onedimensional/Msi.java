package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Msi symbology, bound to the scanner's adapter.
 */
public class Msi {
    protected IApiAdapter api;

    public Msi(IApiAdapter api) {
        this.api = api;
    }
}
