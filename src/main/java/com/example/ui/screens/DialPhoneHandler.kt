/*
 * Opens the dialer with the given number filled in and skips blank input. ACTION_DIAL waits for
 * the user to place the call, and a device with no dialer app shows a short toast instead of
 * crashing.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal class DialPhoneHandler(
    private val context: Context
): (String) -> Unit {
    override fun invoke(telefone: String) {
        if (telefone.isNotBlank()) {
            try {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    // The number is used as given, so "123" becomes tel:123.
                    data = Uri.parse("tel:$telefone")
                }
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Nenhum aplicativo de telefone encontrado", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
