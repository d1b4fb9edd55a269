/*
 * Content-type function that returns null for every item, so all items report one type.
 */
package com.example.ui.screens

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
