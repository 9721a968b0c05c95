package avd.api.barcodes.twodimensional;

import avd.api.core.imports.IApiAdapter;

/**
 * The scanner's Gs1Ext2D symbology, bound to the scanner's adapter.
 */
public class Gs1Ext2D {
    protected IApiAdapter api;

    public Gs1Ext2D(IApiAdapter api) {
        this.api = api;
    }
}
