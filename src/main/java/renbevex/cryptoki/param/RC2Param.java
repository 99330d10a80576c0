/*
 * Carries only an RC2 effective bit count as a mechanism parameter.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class RC2Param implements MechanismParam {

    int effectiveBits;

    public RC2Param(int effectiveBits) {
        this.effectiveBits = effectiveBits;
    }
}
