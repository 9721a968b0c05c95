/*
 * Maps barcode symbologies to integer codes and back. Each constant passes its code to the private
 * constructor, which stores it, and getValue hands it out. getBarcodeType goes the other way,
 * using a switch to turn a received integer into a constant and giving Unknown for anything
 * unlisted. Two constants accept an extra code, so the mapping is many-to-one in that direction.
 * The declarations and the switch must therefore be kept in step by hand.
 */
package avd.api.core;

/**
 * An enumeration of known barcode decoders and linear barcode types.
 */
public enum BarcodeType
{
    /**
     * CIMDecoder.
     */
    None(0),

    /**
     * CCode39Decoder.
     */
    Code39(1),

    /**
     * CBARDecoder.
     */
    Codabar(2),

    /**
     * CCode128Decoder.
     */
    Code128(3),

    /**
     * CD2of5Decoder.
     */
    CodeD2of5(4),

    /**
     * CIATA2of5.
     */
    CodeIATA2of5(5),

    /**
     * CI2of5Decoder.
     */
    CodeInterleaved2of5(6),

    /**
     * CCode93Decoder.
     */
    Code93(7),

    /**
     * CUPCADecoder.
     */
    Upca(8),

    /**
     * CUPCEDecoder.
     */
    Upce(9),

    /**
     * CUPCEDecoder (UPCE8).
     */
    Ean8(10),

    /**
     * CEANDecoder.
     */
    Ean13(11),

    /**
     * CMSIDecoder.
     */
    Msi(14),

    /**
     * CEAN128Decoder.
     */
    Ean128(15),

    /**
     * CUPCEDecoder (UPCE1).
     */
    Upce1(16),

    /**
     * CPDF417Decoder.
     */
    Pdf417(17),

    /**
     * CDataMatrixDecoder.
     */
    DataMatrix(19),

    /**
     * CCode39Decoder (Triopic).
     */
    Code39Trioptic(21),

    /**
     * CNRDDecoder.
     */
    EanBookland(22),

    /**
     * CCouponCodeDecoder.
     */
    CouponCode(23),

    /**
     * CPDF417Decoder (Micro PDF 417).
     */
    MicroPdf(26),

    /**
     * CQRCodeDecoder.
     */
    Qr(28),

    /**
     * CPostNetDecoder.
     */
    PostnetUs(30),

    /**
     * CMaxiCodeDecoder.
     */
    MaxiCode(37),

    /**
     * CQRCodeDecoder (Micro QR).
     */
    MicroQr(44),

    /**
     * CRSS14.
     */
    Rss14(48),

    /**
     * CRSSLimited.
     */
    RssLimited(49),

    /**
     * CRSSExpanded.
     */
    RssExpanded(50),

    /**
     * CUPCEDecoder (EAN8+2).
     */
    Ean8_2(72),

    /**
     * CUPCADecoder (UPCA+2).
     */
    Upca_2(73),

    /**
     * CUPCEDecoder (UPCE+2).
     */
    Upce_2(74),

    /**
     * CEANDecoder (UPC13+2).
     */
    Ean13_2(75),

    /**
     * CUPCEDecoder (UPCE1+2).
     */
    Upce1_2(80),

    /**
     * CCompositeDecoder (CompA EAN128).
     */
    Gs1Cca_Ean128(81),

    /**
     * CCompositeDecoder (CompA EAN13).
     */
    Gs1Cca_Ean13(82),

    /**
     * CCompositeDecoder (CompA EAN8).
     */
    Gs1Cca_Ean8(83),

    /**
     * CCompositeDecoder (CompA RSS Expanded).
     */
    Gs1Cca_RssExpanded(84),

    /**
     * CCompositeDecoder (CompA RSS Limited).
     */
    Gs1Cca_RssLimited(85),

    /**
     * CCompositeDecoder (CompA RSS 14).
     */
    Gs1Cca_Rss14(86),

    /**
     * CCompositeDecoder (CompA UPC-A).
     */
    Gs1Cca_Upca(87),

    /**
     * CCompositeDecoder (CompA UPC-E).
     */
    Gs1Cca_Upce(88),

    /**
     * CCompositeDecoder (CompC EAN128).
     */
    Gs1Ccc_Ean128(89),

    /**
     * CCompositeDecoder (CompB EAN128).
     */
    Gs1Ccb_Ean128(97),

    /**
     * CCompositeDecoder (CompB EAN13).
     */
    Gs1Ccb_Ean13(98),

    /**
     * CCompositeDecoder (CompB EAN8).
     */
    Gs1Ccb_Ean8(99),

    /**
     * CCompositeDecoder (CompB RSS Expanded).
     */
    Gs1Ccb_RssExpanded(100),

    /**
     * CCompositeDecoder (CompB RSS Limited).
     */
    Gs1Ccb_RssLimited(101),

    /**
     * CCompositeDecoder (CompB RSS 14).
     */
    Gs1Ccb_Rss14(102),

    /**
     * CCompositeDecoder (CompB UPC-A).
     */
    Gs1Ccb_Upca(103),

    /**
     * CCompositeDecoder (CompB UPC-E).
     */
    Gs1Ccb_Upce(104),

    /**
     * CUPCADecoder (UPCA+5).
     */
    Upca_5(136),

    /**
     * CUPCEDecoder (UPCE+5).
     */
    Upce_5(137),

    /**
     * CUPCEDecoder (EAN8+5).
     */
    Ean8_5(138),

    /**
     * CEANDecoder (EAN13+5).
     */
    Ean13_5(139),

    /**
     * CUPCEDecoder (UPCE1+5).
     */
    Upce1_5(144),

    /**
     * Unknown
     */
    Unknown(-1);

    /**
     * Holds the integer from the constant's declaration. It is assigned once in the constructor
     * and never written again, so each constant's code stays fixed.
     */
    private int companionApiConstantValue;

    /**
     * Returns the declared code, for example 28 for Qr and -1 for Unknown. For Pdf417 and
     * DataMatrix this is always 17 and 19, never the other codes 40 and 27 that getBarcodeType
     * also accepts.
     */
    public int getValue()
    {
        return companionApiConstantValue;
    }

    /**
     * Runs once per constant when the enum class initializes; the number in parentheses after each
     * constant name arrives here.
     */
    private BarcodeType(int companionApiConstant)
    {
        companionApiConstantValue = companionApiConstant;
    }

    /**
     * Converts an integer code into a constant. Any code without a case, such as 12, 13, 18 or
     * 200, yields Unknown rather than null or an exception, so callers never receive null. For
     * every constant x, getBarcodeType(x.getValue()) returns x, because each declared value has
     * its own case and Unknown's -1 reaches default.
     */
    public static BarcodeType getBarcodeType(int barcodeTypeValue)
    {
        // Assigned on every branch, including default, so the return below always has a value.
        BarcodeType barcodeType;
        // The case numbers repeat the values in the declarations above. A constant whose value is
        // added or changed must also be added or changed here, or lookups of its code fall to
        // default and return Unknown.
        switch (barcodeTypeValue)
        {
            // Code 0 gives None, which is a real constant and not Unknown; only codes without a
            // case become Unknown.
            case 0:
                barcodeType = BarcodeType.None;
                break;
            case 1:
                barcodeType = BarcodeType.Code39;
                break;
            case 2:
                barcodeType = BarcodeType.Codabar;
                break;
            case 3:
                barcodeType = BarcodeType.Code128;
                break;
            case 4:
                barcodeType = BarcodeType.CodeD2of5;
                break;
            case 5:
                barcodeType = BarcodeType.CodeIATA2of5;
                break;
            case 6:
                barcodeType = BarcodeType.CodeInterleaved2of5;
                break;
            case 7:
                barcodeType = BarcodeType.Code93;
                break;
            case 8:
                barcodeType = BarcodeType.Upca;
                break;
            case 9:
                barcodeType = BarcodeType.Upce;
                break;
            case 10:
                barcodeType = BarcodeType.Ean8;
                break;
            case 11:
                barcodeType = BarcodeType.Ean13;
                break;
            case 14:
                barcodeType = BarcodeType.Msi;
                break;
            case 15:
                barcodeType = BarcodeType.Ean128;
                break;
            case 16:
                barcodeType = BarcodeType.Upce1;
                break;
            // Two codes land here, 40 as well as 17. The reverse direction loses this:
            // getBarcodeType(40).getValue() returns 17, so the original code cannot be recovered
            // from the constant.
            case 17: case 40:
                barcodeType = BarcodeType.Pdf417;
                break;
            // Same many-to-one pattern as Pdf417: both 19 and 27 yield DataMatrix, whose getValue
            // is 19.
            case 19: case 27:
                barcodeType = BarcodeType.DataMatrix;
                break;
            case 21:
                barcodeType = BarcodeType.Code39Trioptic;
                break;
            case 22:
                barcodeType = BarcodeType.EanBookland;
                break;
            case 23:
                barcodeType = BarcodeType.CouponCode;
                break;
            case 26:
                barcodeType = BarcodeType.MicroPdf;
                break;
            case 28:
                barcodeType = BarcodeType.Qr;
                break;
            case 30:
                barcodeType = BarcodeType.PostnetUs;
                break;
            case 37:
                barcodeType = BarcodeType.MaxiCode;
                break;
            case 44:
                barcodeType = BarcodeType.MicroQr;
                break;
            case 48:
                barcodeType = BarcodeType.Rss14;
                break;
            case 49:
                barcodeType = BarcodeType.RssLimited;
                break;
            case 50:
                barcodeType = BarcodeType.RssExpanded;
                break;
            case 72:
                barcodeType = BarcodeType.Ean8_2;
                break;
            case 73:
                barcodeType = BarcodeType.Upca_2;
                break;
            case 74:
                barcodeType = BarcodeType.Upce_2;
                break;
            case 75:
                barcodeType = BarcodeType.Ean13_2;
                break;
            case 80:
                barcodeType = BarcodeType.Upce1_2;
                break;
            case 81:
                barcodeType = BarcodeType.Gs1Cca_Ean128;
                break;
            case 82:
                barcodeType = BarcodeType.Gs1Cca_Ean13;
                break;
            case 83:
                barcodeType = BarcodeType.Gs1Cca_Ean8;
                break;
            case 84:
                barcodeType = BarcodeType.Gs1Cca_RssExpanded;
                break;
            case 85:
                barcodeType = BarcodeType.Gs1Cca_RssLimited;
                break;
            case 86:
                barcodeType = BarcodeType.Gs1Cca_Rss14;
                break;
            case 87:
                barcodeType = BarcodeType.Gs1Cca_Upca;
                break;
            case 88:
                barcodeType = BarcodeType.Gs1Cca_Upce;
                break;
            case 89:
                barcodeType = BarcodeType.Gs1Ccc_Ean128;
                break;
            case 97:
                barcodeType = BarcodeType.Gs1Ccb_Ean128;
                break;
            case 98:
                barcodeType = BarcodeType.Gs1Ccb_Ean13;
                break;
            case 99:
                barcodeType = BarcodeType.Gs1Ccb_Ean8;
                break;
            case 100:
                barcodeType = BarcodeType.Gs1Ccb_RssExpanded;
                break;
            case 101:
                barcodeType = BarcodeType.Gs1Ccb_RssLimited;
                break;
            case 102:
                barcodeType = BarcodeType.Gs1Ccb_Rss14;
                break;
            case 103:
                barcodeType = BarcodeType.Gs1Ccb_Upca;
                break;
            case 104:
                barcodeType = BarcodeType.Gs1Ccb_Upce;
                break;
            case 136:
                barcodeType = BarcodeType.Upca_5;
                break;
            case 137:
                barcodeType = BarcodeType.Upce_5;
                break;
            case 138:
                barcodeType = BarcodeType.Ean8_5;
                break;
            case 139:
                barcodeType = BarcodeType.Ean13_5;
                break;
            case 144:
                barcodeType = BarcodeType.Upce1_5;
                break;
            // Catches every int without a case, including all negatives. An input of -1 lands here
            // and yields Unknown, which matches Unknown's own declared value.
            default:
                barcodeType = BarcodeType.Unknown;
                break;
        }

        return barcodeType;
    }
}
