package com.ellenia.chaomeng.module.personal.improveinfo

/**
 * Blank strings fail too; the message becomes the toast in onSubmit.
 */
fun checkValueNonNull(value: String?, whenNullMessage: String) {
    if (value.isNullOrBlank()) {
        throw IllegalArgumentException(whenNullMessage)
    }
}
