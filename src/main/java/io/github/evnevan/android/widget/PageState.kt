package io.github.evnevan.android.widget

/**
 * What a PageStateLayout shows: its own content (ORIGIN), or one of its state views.
 */
enum class PageState {
    ORIGIN,
    NO_DATA,
    NO_NETWORK
}
