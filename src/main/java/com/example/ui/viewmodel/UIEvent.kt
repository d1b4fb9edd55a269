/*
 * Sealed event type whose only case carries a snackbar message.
 */
package com.example.ui.viewmodel

sealed class UIEvent {
    data class ShowSnackbar(val message: String) : UIEvent()
}
