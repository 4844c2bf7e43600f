package com.zallador.tamino.db.api.common;

/**
 * This exception indicates a violation of a postcondition.
 * This can happen, if the implementation does not handle
 * all cases correctly.
 * This violation is a kind of internal error, which is not necessary to be handled by a user
 * of the API, but is better traceable exceptionwise than by using a simple Exception.
 * If it is thrown the internal programmer has to change its behaviour or fix the contract description.
 *
 */
public class TPostconditionViolation extends RuntimeException {

  /**
   * Constructs a TPostconditionViolation with no detailed message.
   */
  public TPostconditionViolation() {
    // Unchecked, so it can leave any method without a throws clause. Among the code shown, it is
    // thrown by TContractVerifier.postcondition.
    super();
  }

  /**
   * Constructs a TPostconditionViolation with the specified detailed message.
   *
   * @param message The detailed message.
   */
  public TPostconditionViolation(String message) {
    super(message);
  }

}
