package avd.api.barcodes.twodimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's QrCode symbology, bound to the scanner's adapter.
 */
public class QrCode {
    protected IApiAdapter api;

    public QrCode(IApiAdapter api) {
        this.api = api;
    }
}
