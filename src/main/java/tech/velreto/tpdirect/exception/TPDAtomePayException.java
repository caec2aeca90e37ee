/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package tech.velreto.tpdirect.exception;

public class TPDAtomePayException extends Exception {
    public TPDAtomePayException(String message) {
        super(message);
    }
}
