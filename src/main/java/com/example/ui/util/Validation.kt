package com.example.ui.util

/**
 * A relationship is accepted when it is not blank and has at most 30 characters.
 */
fun isValidParentesco(value: String): Boolean = value.isNotBlank() && value.length <= 30
