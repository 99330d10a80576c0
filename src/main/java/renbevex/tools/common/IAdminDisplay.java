package renbevex.tools.common;

/**
 * The display of the administration tool.
 */
public interface IAdminDisplay {
    void updateTokenList();

    void updateObjectTable();

    void restart();
}
