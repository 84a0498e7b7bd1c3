/*
 * Holds the platform name, readable anywhere but assignable only inside this object.
 */
package com.zaldelor.architecture.constant

object Platform {
    var ANDROID = "android"
        private set
}
