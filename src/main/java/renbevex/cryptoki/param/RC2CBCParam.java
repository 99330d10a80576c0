/*
 * Pairs an RC2 effective bit count with a CBC initialization vector as one mechanism parameter.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class RC2CBCParam implements MechanismParam {

    int effectiveBits;
    byte[] iv;

    public RC2CBCParam(int effectiveBits, byte[] iv) {
        this.effectiveBits = effectiveBits;
        this.iv = iv;
    }
}
