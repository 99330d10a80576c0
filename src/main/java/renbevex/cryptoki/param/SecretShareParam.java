package renbevex.cryptoki.param;

import renbevex.cryptoki.MechanismParam;

/**
 * The n and m fields are public and are not checked against each other.
 */
public class SecretShareParam implements MechanismParam {

   public int n = 0;
   public int m = 0;

   // Default constructor, default n and m values to 2.
   public SecretShareParam() {
      // The field initializers set 0 first; this constructor then overwrites both with 2.
      n = 2;
      m = 2;
   }

   public SecretShareParam(int n, int m) {
      this.n = n;
      this.m = m;
   }
}
