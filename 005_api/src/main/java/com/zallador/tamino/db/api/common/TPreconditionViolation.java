package com.zallador.tamino.db.api.common;

/**
 * This exception indicates a violation of a precondition.
 * This can happen if a Tamino Application Programming Interface (API) method is  called with invalid arguments.
 * This violation is a kind of internal error, which is not necessary to be handled by a user
 * of the API, but is better traceable exceptionwise than by using a simple Exception.
 * If it is thrown, the user of the API has to change its behaviour.
 *
 */
public class TPreconditionViolation extends RuntimeException {

  /**
   * Constructs a TPreconditionViolation with no detailed message.
   */
  public TPreconditionViolation() {
    // Unchecked, so it can leave any method without a throws clause. Among the code shown, it is
    // thrown by TContractVerifier.precondition.
    super();
  }

  /**
   * Constructs a TPreconditionViolation with the specified detailed message.
   *
   * @param message The detailed message.
   */
  public TPreconditionViolation(String message) {
    super(message);
  }

}
