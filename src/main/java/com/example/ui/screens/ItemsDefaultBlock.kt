package com.example.ui.screens

/**
 * Function object that ignores its argument and always returns null.
 */
private object ItemsDefaultBlock: (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
