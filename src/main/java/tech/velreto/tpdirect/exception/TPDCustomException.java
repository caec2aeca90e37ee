/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package tech.velreto.tpdirect.exception;

public class TPDCustomException extends Exception {
    public TPDCustomException(String message) {
        super(message);
    }
}
