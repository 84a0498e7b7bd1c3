/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldelor.common.browser

class JavaScriptInterfaceVO {
}
