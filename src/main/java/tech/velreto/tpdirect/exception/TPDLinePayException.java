/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package tech.velreto.tpdirect.exception;

public class TPDLinePayException extends Exception {
    public TPDLinePayException(String message) {
        super(message);
    }
}
