package avd.api.barcodes.twodimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's MaxiCode symbology, bound to the scanner's adapter.
 */
public class MaxiCode {
    protected IApiAdapter api;

    public MaxiCode(IApiAdapter api) {
        this.api = api;
    }
}
