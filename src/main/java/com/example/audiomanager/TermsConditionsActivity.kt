/*
 * Shows the terms and conditions screen by inflating its layout, using the resource class of
 * another package.
 */
package com.example.audiomanager

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dorretec.audiomanager.R

class TermsConditionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_conditions)
    }
}
