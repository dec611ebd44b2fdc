package com.velvevo.application.base.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * description: 后台任务：execute后在后台线程执行task.doInBackground，完成后在主线程回调task.onPostExecute
 */
class VelveVoAsyncTask<Params, Progress, Result>(private val task: Task<Params, Progress, Result>) {

    interface Task<Params, Progress, Result> {
        fun doInBackground(vararg params: Params?): Result

        fun onPostExecute(result: Result)
    }

    fun execute(vararg params: Params?) {
        EXECUTOR.execute {
            val result = task.doInBackground(*params)
            MAIN.post { task.onPostExecute(result) }
        }
    }

    private companion object {
        val EXECUTOR = Executors.newCachedThreadPool()
        val MAIN = Handler(Looper.getMainLooper())
    }
}
