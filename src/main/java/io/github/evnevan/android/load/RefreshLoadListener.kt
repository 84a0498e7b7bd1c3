package io.github.evnevan.android.load

/**
 * Loads a page of a list: the first page on a refresh, the next one when the list reaches its end.
 */
interface RefreshLoadListener {

    fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager)

    /** The first page, e.g. 1. */
    fun defaultValue(): Any
}
