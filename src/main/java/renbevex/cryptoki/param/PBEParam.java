/*
 * Groups an IV, password, salt and iteration count into one mechanism parameter; each array is
 * stored by reference, not copied.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class PBEParam implements MechanismParam {

    byte[] iv;
    byte[] password;
    byte[] salt;
    int iteration;

    public PBEParam(byte[] iv, byte[] password, byte[] salt, int iteration) {
        this.iv = iv;
        this.password = password;
        this.salt = salt;
        this.iteration = iteration;
    }
}
