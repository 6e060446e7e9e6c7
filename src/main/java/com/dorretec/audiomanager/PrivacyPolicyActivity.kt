/*
 * Shows the privacy policy screen by inflating its layout; the activity has no other behaviour.
 */
package com.dorretec.audiomanager

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
