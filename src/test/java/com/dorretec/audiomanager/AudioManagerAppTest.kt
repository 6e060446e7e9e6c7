/*
 * Robolectric tests drive the app from its launcher entry through taps, and check the results
 * against the application's AudioManager and the intents that each screen starts. The rows table
 * ties each audio stream to its views, so the volume tests loop over all five streams at once.
 * Helpers build on each other: start launches MainActivity, open follows the intent that a tap
 * records, and chooserTarget unwraps a chooser. Background threads in the app change volumes and
 * post back to the main thread, so tests call settle after a change before asserting.
 */
package com.dorretec.audiomanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.MailTo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.example.audiomanager.TermsConditionsActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AudioManagerAppTest {
    /**
     * Pairs one AudioManager stream constant with its label string resource and the ids of its
     * text view, seek bar and lock switch.
     */
    private class Row(val stream: Int, val label: Int, val text: Int, val seekBar: Int, val lock: Int)

    /**
     * Tests use each row's index to give every stream its own volume, so the first test sets music
     * to 1 and notification to 5.
     */
    private val rows = listOf(
        Row(AudioManager.STREAM_MUSIC, R.string.media_volume, R.id.mediaVolumeTv, R.id.mediaSeekBar, R.id.mediaSwitch),
        Row(AudioManager.STREAM_RING, R.string.ring_volume, R.id.ringVolumeTv, R.id.ringSeekBar, R.id.ringSwitch),
        Row(AudioManager.STREAM_VOICE_CALL, R.string.voice_call_volume, R.id.callVolumeTv, R.id.callSeekBar, R.id.callSwitch),
        Row(AudioManager.STREAM_ALARM, R.string.alarm_volume, R.id.alarmVolumeTv, R.id.alarmSeekBar, R.id.alarmSwitch),
        Row(AudioManager.STREAM_NOTIFICATION, R.string.notification_volume, R.id.notificationVolumeTv, R.id.notificationSeekBar, R.id.notificationSwitch),
    )
    /**
     * Both tests and app share this AudioManager, so a test's setStreamVolume acts as a change
     * made from outside the app.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Starts the app as the launcher does. */
    private fun start(): ActivityController<MainActivity> {
        // Resolving the launch intent from the package manager checks that the manifest makes
        // MainActivity the launcher entry; the !! fails the test if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() runs the activity through create, start and resume, so its views exist before
        // any findViewById.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun launch() = start().get()

    /** Taps the view and starts the activity that the tap asked for. */
    private fun <T : Activity> open(from: Activity, viewId: Int, type: Class<T>): T {
        from.findViewById<View>(viewId).performClick()
        // nextStartedActivity takes the intent the tap recorded, and building from that intent
        // passes its extras on to the new activity.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun openSettings() = open(launch(), R.id.settingsIv, SettingsActivity::class.java)

    /** Lets the background threads post, then runs what they posted on the main thread. */
    private fun settle() {
        // The 400 ms sleep gives the app's threads time to post; idle() then runs what is queued
        // on the main looper.
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the settings row and returns the intent that the chooser it started offers. */
    private fun chooserTarget(rowId: Int, title: String): Intent {
        val settings = openSettings()
        settings.findViewById<View>(rowId).performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun startShowsEachStreamAtItsVolumeUnlocked() {
        // Flag value 0 asks for no volume UI, and each stream gets index plus one.
        rows.forEachIndexed { i, row -> audioManager.setStreamVolume(row.stream, i + 1, 0) }
        val activity = launch()
        rows.forEachIndexed { i, row ->
            val seekBar = activity.findViewById<SeekBar>(row.seekBar)
            assertEquals(audioManager.getStreamMaxVolume(row.stream), seekBar.max)
            assertEquals(i + 1, seekBar.progress)
            assertTrue(seekBar.isEnabled)
            assertFalse(activity.findViewById<Switch>(row.lock).isChecked)
            val text = activity.findViewById<TextView>(row.text).text.toString()
            // Passing text as the message prints the shown label on failure; the label must start
            // with the stream's name and end with a space and the volume, for example " 3".
            assertTrue(text, text.startsWith(app.getString(row.label)) && text.endsWith(" ${i + 1}"))
        }
    }

    @Test
    fun seekBarsSetTheirStreams() {
        val activity = launch()
        rows.forEachIndexed { i, row ->
            activity.findViewById<SeekBar>(row.seekBar).progress = i + 2
            assertEquals(i + 2, audioManager.getStreamVolume(row.stream))
            assertTrue(activity.findViewById<TextView>(row.text).text.endsWith(" ${i + 2}"))
        }
    }

    @Test
    fun lockPutsOutsideChangesBackAndUnlockLetsThemStayAlsoOnARecreatedScreen() {
        rows.forEach { audioManager.setStreamVolume(it.stream, 3, 0) }
        val controller = start()
        // Tapping each switch locks its stream at the current volume of 3, and the app should then
        // disable the seek bar.
        rows.forEach { controller.get().findViewById<Switch>(it.lock).performClick() }
        rows.forEach { assertFalse(controller.get().findViewById<SeekBar>(it.seekBar).isEnabled) }
        rows.forEach { audioManager.setStreamVolume(it.stream, 5, 0) }
        // The outside change to 5 must be put back to 3 by the app's threads once settle has let
        // them run.
        settle()
        rows.forEach { assertEquals(3, audioManager.getStreamVolume(it.stream)) }

        // After recreate the new screen must still show every stream as locked and keep restoring
        // 3.
        val activity = controller.recreate().get()
        rows.forEach { assertFalse(activity.findViewById<SeekBar>(it.seekBar).isEnabled) }
        rows.forEach { audioManager.setStreamVolume(it.stream, 5, 0) }
        settle()
        rows.forEach { assertEquals(3, audioManager.getStreamVolume(it.stream)) }

        rows.forEach { activity.findViewById<Switch>(it.lock).performClick() }
        rows.forEach { assertTrue(activity.findViewById<SeekBar>(it.seekBar).isEnabled) }
        // Settling before the outside change lets the threads see the unlock first, so a restore
        // still pending cannot set 3 back afterwards.
        settle()
        rows.forEach { audioManager.setStreamVolume(it.stream, 5, 0) }
        settle()
        rows.forEach { assertEquals(5, audioManager.getStreamVolume(it.stream)) }
    }

    @Test
    fun bannerAdIsLoadedAtStartAndItsReloadEndsWithTheScreen() {
        // Takes a snapshot of the live threads so that the threads the activity starts can be
        // picked out afterwards.
        val earlier = Thread.getAllStackTraces().keys
        val controller = start()
        // Settles up to 15 times, about six seconds, until AdView.loadAd has written its log
        // entry.
        repeat(15) { if (ShadowLog.getLogsForTag("AdView").isEmpty()) settle() }
        assertTrue(ShadowLog.getLogsForTag("AdView").isNotEmpty())
        // Keeps only threads whose class name begins with MainActivity's, such as a Thread
        // subclass declared inside it, and exactly one is expected.
        val reload = (Thread.getAllStackTraces().keys - earlier).filter { it.javaClass.name.startsWith(MainActivity::class.java.name) }
        assertEquals(1, reload.size)
        controller.destroy()
        // Waits up to two seconds; destroying the activity must stop the reload thread.
        reload[0].join(2000)
        assertFalse(reload[0].isAlive)
    }

    @Test
    fun settingsIconOpensSettings() {
        openSettings()
    }

    @Test
    fun contactRowOffersEmailAppsForTheSupportAddress() {
        // The chooser title must match "Send mail..." exactly.
        val email = chooserTarget(R.id.connectUsTableRow, "Send mail...")
        assertEquals(Intent.ACTION_SENDTO, email.action)
        val mailTo = MailTo.parse(email.data.toString())
        assertEquals("support@app.example", mailTo.to)
        assertEquals("Connect Us About Volume Manager", mailTo.subject)
        // The mail body is expected to be a single space, not empty.
        assertEquals(" ", mailTo.body)
    }

    @Test
    fun shareRowOffersTheMessageAndStoreLink() {
        val share = chooserTarget(R.id.ShareTableRow, "choose one")
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(app.getString(R.string.intristingApp)))
        // The share text must carry both the app's message string and the store link for this
        // package.
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.dorretec.audiomanager"))
    }

    private fun shownText(activity: Activity): String {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Assumes the layout's root is a ViewGroup whose first child is the TextView that holds
        // the text.
        return ((content.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()
    }

    @Test
    fun privacyButtonShowsThePrivacyPolicy() {
        val policy = open(openSettings(), R.id.privacyButton, PrivacyPolicyActivity::class.java)
        assertEquals(app.getString(R.string.privacy_policy_text), shownText(policy))
    }

    @Test
    fun termButtonShowsTheTerms() {
        val terms = open(openSettings(), R.id.termButton, TermsConditionsActivity::class.java)
        assertEquals(app.getString(R.string.terms_conditions_text), shownText(terms))
    }

    @Test
    fun exitRowClosesSettingsAndGoesHome() {
        val settings = openSettings()
        settings.findViewById<ViewGroup>(R.id.exitTableRow).performClick()
        // The tap must finish settings as well as start the home screen.
        assertTrue(settings.isFinishing)
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        // Masking with and checks that the new-task bit is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun settingsShowTheManifestVersion() {
        val settings = openSettings()
        // The version text must match exactly, including its "Version " prefix.
        assertEquals("Version 1.0", settings.findViewById<TextView>(R.id.versionNumberTextView).text.toString())
    }
}
