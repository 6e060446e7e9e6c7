/*
 * Shows one slider per audio stream (music, ring, voice call, alarm, notification) and can lock
 * any of them at a fixed level, while a banner ad reloads in the background. For each stream, the
 * slider is sized and positioned from AudioManager, and any slider change writes the stream volume
 * at once and stores it in that stream's Int field. A checked switch raises that stream's Boolean
 * flag and starts a worker thread that polls every 200 ms and puts the stored level back whenever
 * the system volume differs. Each Int field is only read or written on the main thread, while the
 * worker thread reads the flag. Clearing the flag, either from the switch or in onDestroy, ends
 * that loop.
 */
package com.dorretec.audiomanager

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    private lateinit var audioManager: AudioManager
    /**
     * Label prefixes for the five volume texts, filled by getStringFun; they stay empty until it
     * runs.
     */
    private var mediaVolume = ""
    private var ringVolume = ""
    private var voiceCallVolume = ""
    private var alarmVolume = ""
    private var notificationVolume = ""
    /**
     * One flag per stream; each lock thread keeps running only while its flag is true, so setting
     * it false is the only way to stop that loop.
     */
    var mediaVolumeLock:Boolean = false
    var callVolumeLock = false
    var ringVolumeLock = false
    var alarmVolumeLock = false
    var notificationVolumeLock = false
    private lateinit var mAdView: AdView
    /**
     * Assigned and started in adsFun; onDestroy interrupts it, so adsFun must run in onCreate
     * before any destroy can happen.
     */
    private lateinit var adThread: Thread

    /**
     * Target level per stream, in the stream's own units from 0 to getStreamMaxVolume; a slider
     * change sets it, and a lock snapshots the live volume into it before its loop starts.
     */
    var mediaVolumeInt = 0
    var ringVolumeInt = 0
    var callVolumeInt = 0
    var alarmVolumeInt = 0
    var notificationVolumeInt = 0
    /**
     * Order matters here: getStringFun must come before the five setup calls, because they build
     * the labels from the prefixes it loads, and audioManager must be set before any of them runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        adsFun()
        getStringFun()
        mediaMangerFun()
        ringMangerFun()
        callMangerFun()
        alarmMangerFun()
        notificationMangerFun()
        settingsFun()
    }

    /**
     * The switches come back checked as they were, and each click listener starts its lock again,
     * since onDestroy ended the old instance's locks.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        for (id in intArrayOf(R.id.mediaSwitch, R.id.ringSwitch, R.id.callSwitch, R.id.alarmSwitch, R.id.notificationSwitch)) {
            // The listener reads isChecked itself, so an unchecked switch just clears its flag and
            // re-enables its slider. For example, if only alarmSwitch was restored checked, only
            // the alarm lock thread starts again.
            findViewById<Switch>(id).callOnClick()
        }
    }

    /**
     * The interrupt wakes the banner thread from its sleep and the cleared flags end the lock
     * loops, so no thread keeps this instance alive or works on its views after it is gone.
     */
    override fun onDestroy() {
        adThread.interrupt()
        mediaVolumeLock = false
        callVolumeLock = false
        ringVolumeLock = false
        alarmVolumeLock = false
        notificationVolumeLock = false
        super.onDestroy()
    }

    /**
     * Loads the localized label prefixes; each label is later shown as prefix, spaces, then the
     * level number.
     */
    private fun getStringFun() {
        mediaVolume = getString(R.string.media_volume)
        ringVolume = getString(R.string.ring_volume)
        voiceCallVolume = getString(R.string.voice_call_volume)
        alarmVolume = getString(R.string.alarm_volume)
        notificationVolume = getString(R.string.notification_volume)
    }
    /**
     * Sets up ads and starts the reload thread; the banner that is actually loaded is the layout's
     * adView, not the local AdView built here.
     */
    private fun adsFun() {
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(getString(R.string.adUnitIdBanner))
        MobileAds.initialize(this)

        mAdView = findViewById(R.id.adView)
        // reload the banner every 30 seconds, until onDestroy interrupts the thread
        adThread = object : Thread() {
            override fun run() {
                try {
                    // The loop stops only when sleep throws InterruptedException after onDestroy;
                    // the empty catch then lets run return quietly.
                    while (true) {
                        // loadAd touches a view, so each request is posted to the main thread,
                        // while the 30 s wait stays on this worker thread.
                        runOnUiThread {
                            val adRequest = AdRequest.Builder().build()
                            mAdView.loadAd(adRequest)
                        }

                        sleep(30000)

                    }

                } catch (e: Exception) {
                }
            }
        }.apply { start() }

    }

    private fun mediaMangerFun() {
        // The max is set before progress so the restored level falls inside the slider's range;
        // the listener is attached only afterwards, so these setup calls write no volume.
        findViewById<SeekBar>(R.id.mediaSeekBar).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        findViewById<SeekBar>(R.id.mediaSeekBar).progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        findViewById<TextView>(R.id.mediaVolumeTv).setText(mediaVolume+"  "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        findViewById<SeekBar>(R.id.mediaSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // This fires for programmatic changes as well as drags, since fromUser is
            // ignored. Each step writes the stream volume at once and becomes the value a later
            // lock would hold.
            override fun onProgressChanged(seekBar: SeekBar, newVolume: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.mediaVolumeTv).setText(mediaVolume+"  " +newVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI)
                // Keeps the target in step with the slider, so an unlocked slider move followed by
                // a lock snapshot gives the same value.
                mediaVolumeInt = newVolume

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Switch>(R.id.mediaSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The switch has already toggled when onClick fires, so isChecked is the new
                // state. The slider is disabled while locked so it cannot set a new target.
                if (findViewById<Switch>(R.id.mediaSwitch).isChecked){
                    mediaVolumeLock = true
                    runMediaVolumeLockFun()
                    findViewById<SeekBar>(R.id.mediaSeekBar).isEnabled = false
                }else{
                    mediaVolumeLock = false
                    // Even on unlock this re-reads the current volume into mediaVolumeInt and
                    // starts a thread, but that thread's loop does not run because the flag was
                    // already cleared above.
                    runMediaVolumeLockFun()
                    findViewById<SeekBar>(R.id.mediaSeekBar).isEnabled = true

                }
            }
        })
    }

    /**
     * Starts one polling thread for the music lock. The target is captured first on the calling
     * (main) thread, so the loop compares against the level in force at the moment the switch was
     * turned on.
     */
    private fun runMediaVolumeLockFun() {
        mediaVolumeInt =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        object : Thread() {
            override fun run() {
                try {
                    // The flag is checked before each sleep, so after it is cleared the thread
                    // ends within about 200 ms, and any restore already posted still runs once.
                    while (mediaVolumeLock) {
                        sleep(200)
                        // Both the read and the write run on the main thread, the same thread that
                        // writes mediaVolumeInt, so the target cannot change halfway through a
                        // check.
                        runOnUiThread {
                            var volume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                            // This is a plain inequality test. For example, with the lock at 7, a
                            // hardware key press that moves the music stream to 8 is seen on the
                            // next tick, and the volume is set back to 7 with the system volume
                            // panel shown.
                            if (mediaVolumeInt>volume || mediaVolumeInt<volume ){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolumeInt, AudioManager.FLAG_SHOW_UI)

                            }
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }.start()
    }

    /**
     * Same setup as the music stream but for STREAM_RING, with a single space between label and
     * number.
     */
    private fun ringMangerFun() {
        findViewById<SeekBar>(R.id.ringSeekBar).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
        findViewById<SeekBar>(R.id.ringSeekBar).progress = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        findViewById<TextView>(R.id.ringVolumeTv).setText(ringVolume + " " + audioManager.getStreamVolume(AudioManager.STREAM_RING))
        findViewById<SeekBar>(R.id.ringSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Like the music listener, this runs for every progress change, whether from a drag or
            // from code, and writes STREAM_RING right away.
            override fun onProgressChanged(seekBar: SeekBar, newVolume: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.ringVolumeTv).setText(ringVolume + " " + newVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_RING, newVolume, AudioManager.FLAG_SHOW_UI)
                ringVolumeInt = newVolume

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Switch>(R.id.ringSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (findViewById<Switch>(R.id.ringSwitch).isChecked){
                    ringVolumeLock = true
                    runRingVolumeLockFun()
                    findViewById<SeekBar>(R.id.ringSeekBar).isEnabled = false
                }else{
                    ringVolumeLock = false
                    runRingVolumeLockFun()
                    findViewById<SeekBar>(R.id.ringSeekBar).isEnabled = true
                }
            }
        })
    }

    /**
     * Ring-stream version of the lock loop: snapshot the target, then every 200 ms restore
     * STREAM_RING to ringVolumeInt while ringVolumeLock stays true.
     */
    private fun runRingVolumeLockFun() {
        ringVolumeInt =  audioManager.getStreamVolume(AudioManager.STREAM_RING)

        object : Thread() {
            override fun run() {
                try {
                    while (ringVolumeLock) {
                        sleep(200)
                        runOnUiThread {
                            var volume= audioManager.getStreamVolume(AudioManager.STREAM_RING)
                            if (ringVolumeInt>volume || ringVolumeInt<volume ){
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolumeInt, AudioManager.FLAG_SHOW_UI)

                            }
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }.start()
    }

    /**
     * Voice-call stream setup. The same order applies: range, then position, then label, then
     * listener, then switch.
     */
    private fun callMangerFun() {
        findViewById<SeekBar>(R.id.callSeekBar).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        findViewById<SeekBar>(R.id.callSeekBar).progress = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        findViewById<TextView>(R.id.callVolumeTv).setText(voiceCallVolume + " " + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        findViewById<SeekBar>(R.id.callSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Writes STREAM_VOICE_CALL directly; the value recorded in callVolumeInt becomes what
            // a later lock defends.
            override fun onProgressChanged(seekBar: SeekBar, newVolume: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.callVolumeTv).setText(voiceCallVolume + " " + newVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, AudioManager.FLAG_SHOW_UI)
                callVolumeInt = newVolume

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Switch>(R.id.callSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (findViewById<Switch>(R.id.callSwitch).isChecked){
                    callVolumeLock = true
                    runCallVolumeLockFun()
                    findViewById<SeekBar>(R.id.callSeekBar).isEnabled = false
                }else{
                    callVolumeLock = false
                    runCallVolumeLockFun()
                    findViewById<SeekBar>(R.id.callSeekBar).isEnabled = true
                }
            }
        })
    }

    /**
     * Voice-call lock loop: it restores STREAM_VOICE_CALL to callVolumeInt every 200 ms until
     * callVolumeLock is cleared.
     */
    private fun runCallVolumeLockFun() {
        callVolumeInt =  audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

        object : Thread() {
            override fun run() {
                try {
                    while (callVolumeLock) {
                        sleep(200)
                        runOnUiThread {
                            var volume= audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                            if (callVolumeInt>volume || callVolumeInt<volume ){
                                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolumeInt, AudioManager.FLAG_SHOW_UI)

                            }
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }.start()
    }


    /**
     * Alarm stream setup, wired the same way as the other four streams.
     */
    private fun alarmMangerFun() {
        findViewById<SeekBar>(R.id.alarmSeekBar).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        findViewById<SeekBar>(R.id.alarmSeekBar).progress = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        findViewById<TextView>(R.id.alarmVolumeTv).setText(alarmVolume + " " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM))
        findViewById<SeekBar>(R.id.alarmSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, newVolume: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.alarmVolumeTv).setText(alarmVolume + " " + newVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, newVolume, AudioManager.FLAG_SHOW_UI)
                alarmVolumeInt = newVolume

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Switch>(R.id.alarmSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (findViewById<Switch>(R.id.alarmSwitch).isChecked){
                    alarmVolumeLock = true
                    runAlarmVolumeLockFun()
                    findViewById<SeekBar>(R.id.alarmSeekBar).isEnabled = false
                }else{
                    alarmVolumeLock = false
                    runAlarmVolumeLockFun()
                    findViewById<SeekBar>(R.id.alarmSeekBar).isEnabled = true
                }
            }
        })
    }

    /**
     * Alarm lock loop: any drift of STREAM_ALARM away from alarmVolumeInt is undone on the next
     * 200 ms tick.
     */
    private fun runAlarmVolumeLockFun() {
        alarmVolumeInt =  audioManager.getStreamVolume(AudioManager.STREAM_ALARM)

        object : Thread() {
            override fun run() {
                try {
                    while (alarmVolumeLock) {
                        sleep(200)
                        runOnUiThread {
                            var volume= audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                            if (alarmVolumeInt>volume || alarmVolumeInt<volume ){
                                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolumeInt, AudioManager.FLAG_SHOW_UI)

                            }
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }.start()
    }


    /**
     * Notification stream setup. As with the others, its initial progress is set before the
     * listener exists, so opening the screen does not change the volume.
     */
    private fun notificationMangerFun() {
        findViewById<SeekBar>(R.id.notificationSeekBar).max =
            audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
        findViewById<SeekBar>(R.id.notificationSeekBar).progress =
            audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        findViewById<TextView>(R.id.notificationVolumeTv).setText(notificationVolume + " " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
        findViewById<SeekBar>(R.id.notificationSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, newVolume: Int, fromUser: Boolean) {
                // Uses two spaces between label and number, matching the music label; the ring,
                // call and alarm labels use one.
                findViewById<TextView>(R.id.notificationVolumeTv).setText(notificationVolume + "  " + newVolume)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_NOTIFICATION,
                    newVolume,
                    AudioManager.FLAG_SHOW_UI
                )
                notificationVolumeInt = newVolume
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Switch>(R.id.notificationSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (findViewById<Switch>(R.id.notificationSwitch).isChecked){
                    notificationVolumeLock = true
                    runNotificationVolumeLockFun()
                    findViewById<SeekBar>(R.id.notificationSeekBar).isEnabled = false
                }else{
                    notificationVolumeLock = false
                    runNotificationVolumeLockFun()
                    findViewById<SeekBar>(R.id.notificationSeekBar).isEnabled = true
                }
            }
        })
    }

    /**
     * Notification lock loop: it polls STREAM_NOTIFICATION and puts back notificationVolumeInt
     * whenever they differ, until notificationVolumeLock is false.
     */
    private fun runNotificationVolumeLockFun() {
        notificationVolumeInt =  audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)

        object : Thread() {
            override fun run() {
                try {
                    while (notificationVolumeLock) {
                        sleep(200)
                        runOnUiThread {
                            var volume= audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                            if (notificationVolumeInt>volume || notificationVolumeInt<volume ){
                                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolumeInt, AudioManager.FLAG_SHOW_UI)

                            }
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }.start()
    }
    /**
     * Opens SettingsActivity from the settings icon; the Intent is built once and reused on every
     * click.
     */
    private fun settingsFun() {
        val settingsIntent = Intent(applicationContext,SettingsActivity::class.java)
        findViewById<ImageView>(R.id.settingsIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              startActivity(settingsIntent)
            }
        })
    }
}
