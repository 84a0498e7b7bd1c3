package com.zaldelor.architecture.annotation

/**
 * How a page that carries @Toolbar gets its toolbar.
 */
enum class ToolbarMode {
    /**
     * Built from the annotation's layout, or else from its entityClass.
     */
    CUSTOM,

    /**
     * The page has no toolbar at all.
     */
    NONE
}
