package com.zallador.tamino.db.api.common;

/**
 * This interface encapsulates the description of the failure cause of a failed activity.
 * The failure messages for the different parts of the API extend this interface.
 */
public interface TFailureMessage {
}
