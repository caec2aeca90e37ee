/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package tech.velreto.tpdirect.exception;

public class TPDPiWalletException extends Exception {
    public TPDPiWalletException(String message) {
        super(message);
    }
}
