/*
 * Holds an initialization vector as a mechanism parameter, keeping the caller's array reference.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class IVParam implements MechanismParam {

    byte[] iv;

    public IVParam(byte[] iv) {
        this.iv = iv;
    }
}
