package avd.api.barcodes.onedimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's I2of5 symbology, bound to the scanner's adapter.
 */
public class I2of5 {
    protected IApiAdapter api;

    public I2of5(IApiAdapter api) {
        this.api = api;
    }
}
