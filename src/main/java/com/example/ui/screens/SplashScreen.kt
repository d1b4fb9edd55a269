/*
 * Renders a splash screen: a white full-screen box holds a centred, scrollable column with a logo
 * and a fixed tagline, and, when asked, a progress spinner with an optional caption. With the
 * default arguments only the logo and tagline appear.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R

/**
 * Both parameters have defaults, so SplashScreen() gives the static view; title is shown only when
 * showProgress is also true.
 */
@Composable
fun SplashScreen(
    showProgress: Boolean = false,
    title: String? = null
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll lets the content scroll rather than be clipped when it is taller than the
        // screen, for example in landscape or with large fonts, while Arrangement.Center keeps the
        // items centred when they fit.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // heightIn caps the logo at 85dp tall, and ContentScale.Fit scales the drawable to fit
            // inside its bounds without changing its aspect ratio.
            Image(
                painter = painterResource(R.drawable.novalogovid),
                contentDescription = "Logo VidMed",
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .widthIn(max = 380.dp)
                    .heightIn(max = 85.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "Sua saúde em nossos planos!",
                color = Color(0xFF1E3A8A),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
            // The spinner block adds 28dp of spacing above itself, so the gap below the tagline
            // exists only while progress is shown.
            if (showProgress) {
                Spacer(modifier = Modifier.height(28.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(44.dp),
                    color = Color(0xFF2563EB),
                    strokeWidth = 3.5.dp
                )
                // A null title skips both its spacer and its text, so no empty 14dp gap is left
                // under the spinner.
                if (title != null) {
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = title,
                        color = Color(0xFF1E3A8A),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}
