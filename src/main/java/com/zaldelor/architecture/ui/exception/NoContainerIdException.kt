/*
 * Unchecked exception that only carries the given message.
 */
package com.zaldelor.architecture.ui.exception

class NoContainerIdException(message: String): RuntimeException(message)
