/*
 * Records a voice message while the view is held down. Touch down starts a MediaRecorder writing
 * an AMR file in the app's files folder. Moving the finger updates the hint. Release inside the
 * view stops recording and gives the duration and path to the listener. Release outside, or a
 * cancelled gesture, stops recording and deletes the file.
 */
package com.velvevo.chat.recorder

import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView

import com.velvevo.pub.util.LogUtil_d

import java.io.File

/**
 * 语音输入：按住录音，松开发送，手指移出后松开则取消
 */
class RecorderMenu : LinearLayout {

    private var audioFinishRecorderListener: AudioFinishRecorderListener? = null
    private var recorder: MediaRecorder? = null
    private var voiceFile: File? = null
    private var startTime = 0L
    private val hint: TextView

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        gravity = Gravity.CENTER
        hint = TextView(context)
        hint.text = "按住 说话"
        val padding = (24 * resources.displayMetrics.density).toInt()
        hint.setPadding(padding, padding, padding, padding)
        addView(hint)
        // Returning true claims the whole gesture, so the move and up events reach this listener.
        // Inside means within the view's own bounds.
        setOnTouchListener { _, event ->
            val inside = event.x >= 0 && event.y >= 0 && event.x <= width && event.y <= height
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_MOVE -> hint.text = if (inside) "松开 发送" else "松开手指，取消发送"
                MotionEvent.ACTION_UP -> stopRecording(inside)
                MotionEvent.ACTION_CANCEL -> stopRecording(false)
            }
            true
        }
    }

    fun setAudioFinishRecorderListener(listener: AudioFinishRecorderListener) {
        audioFinishRecorderListener = listener
    }

    private fun startRecording() {
        // The time in the file name gives each recording a new file.
        val file = File(context.filesDir, "chat_voice_" + System.currentTimeMillis() + ".amr")
        var mediaRecorder: MediaRecorder? = null
        try {
            // The setup runs in the order MediaRecorder requires: source, format, encoder, output
            // file, prepare, then start.
            mediaRecorder = MediaRecorder()
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // The fields are set only after start succeeds, so a failed start leaves recorder null
            // and a later stop does nothing.
            recorder = mediaRecorder
            voiceFile = file
            startTime = System.currentTimeMillis()
            hint.text = "松开 发送"
        } catch (e: Exception) {
            mediaRecorder?.release()
            LogUtil_d("RecorderMenu", "录音失败:" + e.message)
        }
    }

    /**
     * send 为 true 时把录音时长（秒）和文件交给监听，否则删除录音文件
     */
    private fun stopRecording(send: Boolean) {
        // The recorder fields are cleared first, so a second up or cancel in the same gesture
        // returns here.
        val mediaRecorder = recorder ?: return
        val file = voiceFile
        recorder = null
        voiceFile = null
        hint.text = "按住 说话"
        // The duration is taken before stop. For example, 2500 ms held gives 2.5 seconds.
        val seconds = (System.currentTimeMillis() - startTime) / 1000f
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // 录音太短时 stop 会失败，文件不可用
            file?.delete()
            return
        } finally {
            // release runs on every path, including the early return from the catch block.
            mediaRecorder.release()
        }
        if (send && file != null) {
            audioFinishRecorderListener?.onFinish(seconds, file.absolutePath)
        } else {
            file?.delete()
        }
    }

    interface AudioFinishRecorderListener {
        fun onFinish(seconds: Float, filePath: String?)
    }
}
