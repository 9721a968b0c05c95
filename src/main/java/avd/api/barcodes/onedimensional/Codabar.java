package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Codabar symbology, bound to the scanner's adapter.
 */
public class Codabar {
    protected IApiAdapter api;

    public Codabar(IApiAdapter api) {
        this.api = api;
    }
}
