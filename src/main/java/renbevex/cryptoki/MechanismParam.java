package renbevex.cryptoki;

/**
 * A mechanism parameter: the classes in renbevex.cryptoki.param implement it.
 */
public interface MechanismParam {
}
