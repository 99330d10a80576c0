/*
 * Builds OAEP settings as a mechanism parameter: a digest name becomes its mechanism code, the
 * mask function is taken as given, and the label source is fixed to data-specified with no data.
 */
package renbevex.cryptoki.param;

import java.security.InvalidAlgorithmParameterException;

import renbevex.cryptoki.MechanismParam;

public class PKCSOAEPParam implements MechanismParam {

    public static final int CKG_MGF1_SHA1 = 0x00000001;
    public static final int CKZ_DATA_SPECIFIED = 0x00000001;

    public int hashAlg;
    public int mgf;
    public int source;
    byte[] sourceData;

    /**
     * Names must match exactly, so "sha-256" or "SHA256" reaches the exception, and a null name
     * throws NullPointerException.
     */
    public PKCSOAEPParam(String digestAlg, int mgf) throws InvalidAlgorithmParameterException {
        if (digestAlg.equals("SHA-1")) {
            hashAlg = 0x220; // CKM_SHA_1
        } else if (digestAlg.equals("SHA-224")) {
            hashAlg = 0x255; // CKM_SHA224
        } else if (digestAlg.equals("SHA-256")) {
            hashAlg = 0x250; // CKM_SHA256
        } else if (digestAlg.equals("SHA-384")) {
            hashAlg = 0x260; // CKM_SHA384
        } else if (digestAlg.equals("SHA-512")) {
            hashAlg = 0x270; // CKM_SHA512
        } else {
            throw new InvalidAlgorithmParameterException("Invalid Parameter: " + digestAlg);
        }
        this.mgf = mgf;
        source = CKZ_DATA_SPECIFIED;
        sourceData = null;
    }

    /**
     * Gives the same field values as new PKCSOAEPParam("SHA-1", CKG_MGF1_SHA1).
     */
    public PKCSOAEPParam() {
        hashAlg = 0x220; // CKM_SHA_1
        mgf = CKG_MGF1_SHA1;
        source = CKZ_DATA_SPECIFIED;
        sourceData = null;
    }
}
