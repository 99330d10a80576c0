package renbevex.cryptoki;

/**
 * Holds one snapshot of a token's description; nothing refreshes these fields after construction.
 */
public class TokenInfo {
   String label;
   String manufacturerID;
   String model;
   String serialNumber;
   /**
    * Bit field built from the CKF_* masks below; test a flag with (flags & CKF_X) != 0.
    */
   int flags;
   int maxSessionCount;
   int sessionCount;
   int maxRwSessionCount;
   int rwSessionCount;
   int maxPinLen;
   int minPinLen;
   int totalPublicMemory;
   int freePublicMemory;
   int totalPrivateMemory;
   int freePrivateMemory;
   int hardwareVersion;
   int firmwareVersion;
   java.util.Date utcTime;

   // Flags
   /**
    * RNG has been implemented in the token.
    */
   public static final int CKF_RNG = 0x00000001;
   /**
    * Token is write protected.
    */
   public static final int CKF_WRITE_PROTECTED = 0x00000002;
   /**
    * User needs to log into token before most functions can be performed.
    */
   public static final int CKF_LOGIN_REQUIRED = 0x00000004;
   /**
    * The user PIN has been initialized.
    */
   public static final int CKF_USER_PIN_INITIALIZED = 0x00000008;
   /**
    * An exclusive session with the token exists.
    */
   public static final int CKF_EXCLUSIVE_EXISTS = 0x00000010;
   /**
    * A bit mask into the flags field, like the documented masks around it.
    */
   public static final int CKF_RESTORE_KEY_NOT_NEEDED = 0x00000020;
   /**
    * Token has a clock.
    */
   public static final int CKF_CLOCK_ON_TOKEN = 0x00000040;
   /**
    * Authentication occurs outside the device.
    */
   public static final int CKF_PROTECTED_AUTHENTICATION_PATH = 0x00000100;
   /**
    * A bit mask into the flags field; no other shown code reads it.
    */
   public static final int CKF_DUAL_CRYPTO_OPERATIONS = 0x00000200;
   /**
    * Token has been initialized.
    */
   public static final int CKF_TOKEN_INITIALIZED = 0x00000400;
   /**
    * Bit 0x800 sits directly below the admin and read-only bits, which live in the high bits of
    * the flags field.
    */
   public static final int CKF_SECONDARY_AUTHENTICATION = 0x00000800;
   /**
    * These two masks sit far above the others, so they never overlap the low flag bits.
    */
   public static final int CKF_ADMIN_TOKEN = 0x10000000;
   public static final int CKF_READ_ONLY_PUBLIC = 0x20000000;

   /*
    * Creates an instance of TokenInfo.
    * @param label Label text.
    * @param manuf Manufacturer ID text.
    * @param model Model text.
    * @param serial Serial number text.
    * @param flags Token flags.
    */
   TokenInfo(String label, String manuf,
           String model, String serial,
           int flags, int maxSess,
           int sess, int maxRwSess,
           int rwSess, int maxPinLen,
           int minPinLen, int totalPublicMemory,
           int freePublicMemory, int totalPrivateMemory,
           int freePrivateMemory, int hwVersion,
           int fwVersion, java.util.Date utcTime) {
      // Every argument is stored as given, with no range or null check, so callers must pass
      // consistent values.
      this.label = label;
      this.manufacturerID = manuf;
      this.model = model;
      this.serialNumber = serial;
      this.flags = flags;
      this.maxSessionCount = maxSess;
      this.sessionCount = sess;
      this.maxRwSessionCount = maxRwSess;
      this.rwSessionCount = rwSess;
      this.maxPinLen = maxPinLen;
      this.minPinLen = minPinLen;
      this.totalPublicMemory = totalPublicMemory;
      this.freePublicMemory = freePublicMemory;
      this.totalPrivateMemory = totalPrivateMemory;
      this.freePrivateMemory = freePrivateMemory;
      this.hardwareVersion = hwVersion;
      this.firmwareVersion = fwVersion;
      // The Date is stored by reference, and getUtcTime returns that same object, so changes
      // through either side are seen by both.
      this.utcTime = utcTime;
   }

   /**
    * Gets the Label value.
    * @return Returns the Label value.
    */
   public String getLabel() {
      return (label);
   }

   /**
    * Gets the ManufacturerID value.
    * @return Returns the ManufacturerID value.
    */
   public String getManufacturerID() {
      return (manufacturerID);
   }

   /**
    * Gets the Model value.
    * @return Returns the Model value.
    */
   public String getModel() {
      return (model);
   }

   /**
    * Gets the SerialNumber value.
    * @return Returns the SerialNumber value.
    */
   public String getSerialNumber() {
      return (serialNumber);
   }

   /**
    * Gets token flags.
    * @return Returns a bit field containing the token's flags.
    * Use the CKF_* constants to mask the returned bit field.
    * @see #CKF_RNG
    * @see #CKF_WRITE_PROTECTED
    * @see #CKF_LOGIN_REQUIRED
    * @see #CKF_USER_PIN_INITIALIZED
    * @see #CKF_EXCLUSIVE_EXISTS
    * @see #CKF_RESTORE_KEY_NOT_NEEDED
    * @see #CKF_CLOCK_ON_TOKEN
    * @see #CKF_PROTECTED_AUTHENTICATION_PATH
    * @see #CKF_DUAL_CRYPTO_OPERATIONS
    * @see #CKF_TOKEN_INITIALIZED
    * @see #CKF_SECONDARY_AUTHENTICATION
    * @see #CKF_ADMIN_TOKEN
    * @see #CKF_READ_ONLY_PUBLIC
    */
   public int getFlags() {
      return (flags);
   }

   /**
    * Gets the MaxSessionCount value.
    * @return Returns the MaxSessionCount value.
    */
   public int getMaxSessionCount() {
      return (maxSessionCount);
   }

   /**
    * Gets the SessionCount value.
    * @return Returns the SessionCount value.
    */
   public int getSessionCount() {
      return (sessionCount);
   }

   /**
    * Gets the MaxRwSessionCount value.
    * @return Returns the MaxRwSessionCount value.
    */
   public int getMaxRwSessionCount() {
      return (maxRwSessionCount);
   }

   /**
    * Gets the RwSessionCount value.
    * @return Returns the RwSessionCount value.
    */
   public int getRwSessionCount() {
      return (rwSessionCount);
   }

   /**
    * Gets the MaxPinLen value.
    * @return Returns the MaxPinLen value.
    */
   public int getMaxPinLen() {
      return (maxPinLen);
   }

   /**
    * Gets the MinPinLen value.
    * @return Returns the MinPinLen value.
    */
   public int getMinPinLen() {
      return (minPinLen);
   }

   /**
    * Gets the TotalPublicMemory value.
    * @return Returns the TotalPublicMemory value.
    */
   public int getTotalPublicMemory() {
      return (totalPublicMemory);
   }

   /**
    * Gets the FreePublicMemory value.
    * @return Returns the FreePublicMemory value.
    */
   public int getFreePublicMemory() {
      return (freePublicMemory);
   }

   /**
    * Gets the TotalPrivateMemory value.
    * @return Returns the TotalPrivateMemory value.
    */
   public int getTotalPrivateMemory() {
      return (totalPrivateMemory);
   }

   /**
    * Gets the FreePrivateMemory value.
    * @return Returns the FreePrivateMemory value.
    */
   public int getFreePrivateMemory() {
      return (freePrivateMemory);
   }

   /**
    * Gets the HardwareVersion value.
    * @return Returns the HardwareVersion value.
    */
   public int getHardwareVersion() {
      return (hardwareVersion);
   }

   /**
    * Gets the FirmwareVersion value.
    * @return Returns the FirmwareVersion value.
    */
   public int getFirmwareVersion() {
      return (firmwareVersion);
   }

   /**
    * Gets the UtcTime value.
    * @return Returns the UtcTime value.
    */
   public java.util.Date getUtcTime() {
      return (utcTime);
   }
}
