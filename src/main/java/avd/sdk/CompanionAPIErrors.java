package avd.sdk;

/**
 * Result codes returned by the API. Codes 0 to 19 are call results; the PE_ values below are
 * printer configuration keys and status or alarm codes, and several numbers repeat across these
 * groups, so compare against the constant that fits the call.
 */
public class CompanionAPIErrors
{
	/**
	 * No errors occurred when executing the requested method.
	 */
	public static final int CD_ERROR_SUCCESS =	0 ;

	/**
	 * The requested method is not implemented yet.
	 */
	public static final int CD_ERROR_NOT_IMPLEMENTED = 1 ;

	/**
	 * The given Resource Type is not valid.
	 */
	public static final int CD_ERROR_INVALID_RESOURCE_TYPE = 2 ;

	/**
	 * Cannot create the given temporary file.
	 */
	public static final int CD_ERROR_CANNOT_CREATE_FILE = 3 ;

	/**
	 * The given resource file is not found.
	 */
	public static final int CD_ERROR_RESOURCE_NOT_FOUND = 4 ;

	/**
	 * The printer responded with an unexpected response.
	 */
	public static final int CD_ERROR_INVALID_RESPONSE = 5 ;

	/**
	 * The printer is busy.
	 */
	public static final int CD_ERROR_BUSY = 6 ;

	/**
	 * The printing job took too long to complete.
	 */
	public static final int CD_ERROR_TIMEOUT = 7 ;

	/**
	 * Could not print the given job.
	 * This may occur in a situation where the printer is in error state.
	 */
	public static final int CD_ERROR_PRINT_FAILURE = 8 ;

	/**
	 * This error is reported if an invalid handle is returned.
	 */
	public static final int CD_INVALID_HANDLE_VALUE = 9 ;

	/**
	 * This error is reported in TCP/IP cases.
	 */
	public static final int CD_ERROR_ALREADY_EXISTS = 10 ;

	/**
	 * This error value is reported when an invalid parameter is passed in to the method.
	 */
	public static final int CD_ERROR_INVALID_PARAMETER = 11 ;

	/**
	 *  This error value is reported when the buffer isn't big enough to hold the responded string
	 */
	public static final int CD_ERROR_INSUFFICIENT_BUFFER = 12 ;

	/**
	 * This error value is reported when a connection could not be opened
	 */
	public static final int CD_ERROR_CONNECTION_FAILED = 13 ;

	//LNT field specific errors
	/**
	 * The application encountered an invalid LNT field structure.
	 */
	public static final int CD_ERROR_LNT_STRUCTURE = 14 ;

	/**
	 * The application encountered an invalid value of the LNT data parameter.
	 */
	public static final int CD_ERROR_LNT_DATA = 15 ;

	/**
	 * The application encountered an invalid LNT field name.
	 */
	public static final int CD_ERROR_LNT_FIELDNAME = 16 ;

	/**
	 * The application encountered an unexpected LNT field.
	 */
	public static final int CD_ERROR_LNT_UNEXPECTEDFIELD = 17 ;

	/**
	 *  The application attempted to set an invalid LNT attribute value.
	 */
	public static final int CD_ERROR_LNT_ATTRIBUTEDATA = 18 ;

	/**
	 * The application attempted to set an invalid LNT attribute name.
	 */
	public static final int CD_ERROR_LNT_ATTRIBUTENAME = 19 ;

	//Constants for CfgGetDefault and CfgSetDefault methods.
	public static final int PE_CFG_SCANNER_VALUE = 0x01C2 ;  // Scanner Port.
	/**
	 * This key sits at 66h, far below the other configuration keys that start at FFh, so code must
	 * not assume configuration keys form one contiguous range.
	 */
	public static final int PE_BATCH_NPRT = 0x0066 ;             // 66h - Number of labels to print.
	/**
	 * Each configuration key is one hex value, passed to the configuration get and set methods.
	 */
	public static final int PE_CFG_SUPPLYTYPE = 0x00FF ;    // Die cut or continuous media
	public static final int PE_CFG_RIBBON = 0x0100 ;        // Thermal transfer or direct thermal
	public static final int PE_CFG_FEEDMODE = 0x0101 ;     // Feed to presentation position (Print Ready)
	public static final int PE_CFG_SUPPLYPOS = 0x0102 ;    // Where is the supply relative to the printhead
	public static final int PE_CFG_CONTRAST = 0x0103 ;     // Print Contrast
	public static final int PE_CFG_PRINTADJ = 0x0104 ;     // Print Adjustment
	public static final int PE_CFG_MARGINADJ = 0x0105 ;     // Top margin (vertical adjust)
	public static final int PE_CFG_SPEEDADJ = 0x0106 ;     // Speed adjustment
	public static final int PE_CFG_BFACTION = 0x0122 ;      // Back Feed Action
	public static final int PE_CFG_BFPOSITION = 0x0123 ;    // Back Feed position and length setting
	/**
	 * Back feed distance may be set directly or as a multiple of the label length.
	 */
	public static final int PE_CFG_BFDISTANCE = 0x0124 ;    //Back Feed Distance setting -or k x length

	//Constants for GetStatus and GetAlarms methods.
	public static final int PE_JOB_REQUEST_IS_INVALID = 0x017C ;         // 17Ch - Job Request is invalid
	/**
	 * Each status value is the hex number given in its trailing comment, so 0x0191 is 191h.
	 */
	public static final int PE_INTERNAL_SOFTWARE_FAILURE = 0x0191 ;     //191h - Internal software failure
	public static final int PE_MEMORY_FULL = 0x0199 ;                    // 199h - No more memory
	/**
	 * Codes from 2BFh to 300h are media, printhead and motion conditions reported by the printer.
	 */
	public static final int PE_CALIBRATION_OF_DIFFERENT_BLACK_MARKS = 0x02BF ;  // 2BFh - Calibration faile, different black marks detected
	public static final int PE_PRINTER_MISSED_BLACK_MARK = 0x02C0 ;         //2C0h - Printer didn't find black mark within limit
	public static final int PE_MOTOR_JAM_OR_ENCODER_ERROR = 0x02C2 ;             //2C2h - Supply being held mechanically or Encoder Jammed
	public static final int PE_PRINTHEAD_OVERHEAT = 0x02EE ;                     //2EEh - Printhead is over temperature
	public static final int PE_MISSING_BLACK_MARK = 0x02EF ;                     //2EFh - Black mark sense bit did not go false for long enough
	public static final int PE_UNEXPECTED_BLACK_MARK = 0x02F0 ;          //2F0h - Black mark detected unexpectedly
	public static final int PE_SENSE_MARK_IS_TOO_LONG = 0x02F1 ;                //2F1h - Sense mark is too long
	public static final int PE_OUT_OF_STOCK = 0x02F4 ;                   //2F4h - No more stock to print
	public static final int PE_DEMAND_TICKET_NOT_SEEN = 0x02F6 ;                 //2F6h - Demand no present, Ticket not seen
	/**
	 * A low battery is reported through the same status channel as faults.
	 */
	public static final int PE_LOWBATTERY = 0x02FA ;                             //2FAh - The battery voltage is low.
	public static final int PE_BAD_DOTS_ON_PRINTHEAD = 0x02FD ;                  //2FDh - Bad dots on printhead
	public static final int PE_OVERFEED_OR_BACKFEED_FAIL = 0x02FE ;             // 2FEh - Overfeed or backfeed failure
	public static final int PE_PRINTHEAD_NOT_PRESENT = 0x0300 ;                 // 300h - Printhead is not seen
	public static final int PE_MOTION_CONTROL_BUSY = 0x0316 ;            //  316h - Motion control busy
	public static final int PE_JOB_QUEUE_FULL = 0x0319 ;                 //  319h - Job queue full
	/**
	 * Codes from 384h upward cover memory, power, restart and flash conditions.
	 */
	public static final int PE_RAM_TEST_FAILURE = 0x0384 ;               // 384h - RAM test failure
	public static final int PE_NO_CONFIG_MEMORY_FOR_NATIVE_LAYER = 0x0388;      //388h - No config memory for native layer
	public static final int PE_POWER_FAILURE = 0x038A ;                  // 38Ah - Power Failure
	public static final int PE_NO_CONFIG_MEMORY_FOR_APP_LAYER = 0x038B ;  // 38Bh - No config memory for app layer
	public static final int PE_CONFIGURATION_MEMORY_DID_NOT_CHECK  = 0x038D;   // 38Dh - Configuration memory did not check.
	/**
	 * A warm start and a virgin restart appear as status codes too, so callers may want to handle
	 * them apart from hard faults.
	 */
	public static final int PE_WARM_START = 0x038E ;                     // 38Eh - Warm start detected
	public static final int PE_VIRGIN_RESTART = 0x038F ;                 // 38Fh - Virgin restart
	public static final int PE_ERROR_ERASING_FLASH = 0x03A2 ;            // 3A2h - Error erasing font section in flash
	public static final int PE_ERROR_WRITING_FLASH = 0x03A3 ;            // 3A3h - Error writing font section tp flash
	public static final int PE_ERROR_WRITING_RAM = 0x03A4 ;              // 3A4h - Error to write RAM
	/**
	 * A framing error is the highest status code defined here.
	 */
	public static final int PE_FRAMING_ERROR = 0x03A6 ;                  // 3A6h - Framing error

	/**
	 * Written in decimal, unlike the hex PE_ codes around it; 999 equals 3E7h, which falls outside
	 * the status ranges listed above, so it cannot be mistaken for one of them.
	 */
	public static final int PE_INVALID_JOB_PACKET = 999 ;

}
