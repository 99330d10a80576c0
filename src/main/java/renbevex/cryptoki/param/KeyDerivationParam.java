/*
 * Carries raw key-derivation bytes as a mechanism parameter; the array is stored without copying.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class KeyDerivationParam implements MechanismParam {

    byte[] data;

    public KeyDerivationParam(byte[] data) {
        this.data = data;
    }
}
