package io.github.evnevan.pomelo.exception

/** Signals a response that carries no (more) data. */
class NoDataException : RuntimeException("no data")
