/*
 * Builds the settings screen: onCreate inflates the layout, then each helper looks up one row or
 * button and attaches a click listener that launches an intent. The intents open a mail chooser, a
 * share chooser, the home screen, or the in-app privacy and terms screens. A final step writes the
 * installed version into a label. The helpers share no state, but all of them depend on the layout
 * being set first.
 */
package com.dorretec.audiomanager

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.audiomanager.TermsConditionsActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the helpers run, because every findViewById call below
        // reads views from it.
        setContentView(R.layout.activity_settings)
        //link table rows with buttons listeners
        connectUsFun()
        shareFun()
        openPrivecyUrlFunListener()
        openTermUrlFunListener()
        exitFun()
        
        versionNumberFun()
        
        
    }
    
    private fun connectUsFun(){
        val connectUsTableRow: TableRow = findViewById(R.id.connectUsTableRow)
        connectUsTableRow.setOnClickListener {

            try{
                val email = "support@app.example"
                val subject = "Connect Us About Volume Manager"
                val body = " "
                // Uri.encode percent-escapes each part, so spaces in the subject become %20 and
                // the single-space body becomes %20.
                val mailTo = "mailto:" + Uri.encode(email) +
                        "?subject=" + Uri.encode(subject) +
                        "&body=" + Uri.encode(body)
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept mailto
                // addresses, and the chooser lists them.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse(mailTo)

                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            }
            catch (e:Exception){
            }


        }
    }

    private fun shareFun(){
        val shareTableRow: TableRow = findViewById(R.id.ShareTableRow)
        shareTableRow.setOnClickListener {
            try {
                val sharIntent = Intent(Intent.ACTION_SEND)
                sharIntent.type = "text/plain"
                sharIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                // The shared text is a newline, the app string, two newlines, and then the store
                // link.
                val summaryText = "\n"+getString(R.string.intristingApp)+"\n\n"
                sharIntent.putExtra(Intent.EXTRA_TEXT, summaryText + "https://play.google.com/store/apps/details?id=com.dorretec.audiomanager\n\n")
                startActivity(Intent.createChooser(sharIntent, "choose one"))
            }
            catch (e:Exception){
            }
        }
    }

    private fun exitFun(){
        val exitTableRow: TableRow = findViewById(R.id.exitTableRow)
        exitTableRow.setOnClickListener {
            // The activity finishes first, then a home intent brings up the launcher; NEW_TASK
            // starts it outside this app's task.
            finish()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun openPrivecyUrlFunListener(){
        val privacyButton: Button = findViewById(R.id.privacyButton)
        privacyButton.setOnClickListener {

            // An explicit activity class keeps the policy inside the app instead of handing it to
            // a browser.
            val intent = Intent(applicationContext, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }
    }

    private fun openTermUrlFunListener(){
        val termButton: Button = findViewById(R.id.termButton)
        termButton.setOnClickListener {

            val intent = Intent(applicationContext, TermsConditionsActivity::class.java)
            startActivity(intent)
        }
    }
    
    private fun versionNumberFun(){
        try {
            // Flags of 0 request only basic package info. If the version string is "Version" and
            // versionName is "1.2", the label reads "Version 1.2".
            val pInfo = applicationContext.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val versionText = getString(R.string.version) + " " + version
            val versionNumberTextView: TextView = findViewById(R.id.versionNumberTextView)
            versionNumberTextView.text = versionText
        } catch (e: Exception) {
            // If the lookup fails, the label keeps its layout text.
            e.printStackTrace()
        }
    }
}
