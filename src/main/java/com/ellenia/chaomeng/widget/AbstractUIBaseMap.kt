/*
 * Declares an empty abstract base class with no members.
 */
package com.ellenia.chaomeng.widget

abstract class AbstractUIBaseMap
