/*
 * Carries one int value as a mechanism parameter, fixed at construction.
 */
package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

public class IntParam implements MechanismParam {

    int val;

    public IntParam(int val) {
        this.val = val;
    }
}
