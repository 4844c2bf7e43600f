package com.zallador.tamino.db.api.common;

/**
 * This class encapsulates the verification of contracts (conditions) according
 * to the design by contract scheme.
 * <p>
 */
public class TContractVerifier {


  /**
   * Verification of a precondition during method calls.
   *
   * @param predicate         The precondition to be verified.
   * @param message           Details about the violated condition.
   * @throws TPreconditionViolation  A violation of a precondition was detected.
   */
  public static final void precondition(boolean predicate, String message) {
    // The violation is unchecked, so callers need no throws clause. The caller builds the message
    // before the call, so that happens even when the predicate holds.
    if (!predicate) {
      throw new TPreconditionViolation(message);
    }
  }

  /**
   * Verification of a postcondition during method calls.
   *
   * @param predicate         The postcondition to be verified.
   * @param message           Details about the violated condition.
   * @throws TPostconditionViolation  A violation of a postcondition was detected.
   */
  public static final void postcondition(boolean predicate, String message) {
    // Postcondition failures get their own unchecked type, so implementation errors can be told
    // apart from caller errors.
    if (!predicate) {
      throw new TPostconditionViolation(message);
    }

  }
}
