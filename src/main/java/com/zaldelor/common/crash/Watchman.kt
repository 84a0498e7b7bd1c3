/*
 * Keeps the main thread running after exceptions. install posts a task that runs Looper.loop()
 * nested inside a while(true). When a message throws, the error goes to onException and the nested
 * loop starts again. unInstall posts a task that throws QuitWatchmanException, which the catch
 * treats as the signal to return. isInstalled makes repeated install or unInstall calls do
 * nothing.
 */
package com.zaldelor.common.crash

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * 运行监控器
 *
 * 监控主线程运行状况并捕获未捕获异常
 */
class Watchman private constructor(applicationContext: Context) {

    companion object {
        private var instance: Watchman ?= null

        /**
         * The first call creates the instance, and it keeps that call's context and the default
         * handler in place at that moment. The context passed in later calls is ignored.
         */
        @Synchronized
        fun get(applicationContext: Context) : Watchman {
            if (instance == null) {
                instance = Watchman(applicationContext)
            }

            return instance!!
        }

    }

    /**
     * 保存上下文对象
     */
    private val mContext = applicationContext

    /**
     * 主线程 Handler 对象
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Watchman 是否已经开始独立监控了，如果已经开始监控，则重复的install调用将
     * 被简单忽略。
     */
    private var isInstalled = false

    /**
     * 保存JVM默认的未捕获异常处理方式，独立监控退出后将使用默认的处理方式，从而
     * 不影响其他场景下应用的运行以及异常的捕获。
     */
    private val mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * 外界设置的异常处理回调方法
     */
    private var onException: ((Thread, Throwable) -> Unit) ?= null

    /**
     * 安装 Watchman，安装之后主线程消息循环中的异常将被捕获并交由 onException 处理，
     * 不再造成应用崩溃。
     *
     * @param onException 异常处理回调，为空时未捕获异常交由JVM默认方式处理
     */
    fun install(onException: ((thread: Thread, throwable: Throwable) -> Unit) ?= null) {
        if (isInstalled) { return }

        isInstalled = true

        this@Watchman.onException = onException

        // The loop is posted, so it runs on the main thread from inside a message dispatch.
        mHandler.post {
            while (true) {
                try {
                    // This nested loop dispatches the main queue itself, so an exception from any
                    // message unwinds to the catch below instead of ending the thread.
                    Looper.loop()
                } catch (throwable: Throwable) {
                    if (throwable is QuitWatchmanException) {
                        // Returning ends the posted task, and the outer main loop carries on as
                        // normal.
                        return@post
                    }

                    // With a null callback the throwable is rethrown to the default handling.
                    val callback = this@Watchman.onException ?: throw throwable
                    // The main thread is passed on as the thread that threw.
                    callback.invoke(Looper.getMainLooper().thread, throwable)
                }
            }
        }

        // With no callback the previous default handler is kept.
        Thread.setDefaultUncaughtExceptionHandler(onException?.let { handler ->
            Thread.UncaughtExceptionHandler { thread, throwable -> handler(thread, throwable) }
        } ?: mUncaughtExceptionHandler)
    }

    /**
     * 关闭 Watchman
     */
    fun unInstall() {
        if (!isInstalled) { return }

        this@Watchman.onException = null

        mHandler.post {
            // This is thrown from inside the nested loop's dispatch, where the catch in install
            // recognises it and exits.
            throw QuitWatchmanException("Exit watchman success...")
        }

        // This restores the handler captured when the singleton was built.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler)

        isInstalled = false
    }

    /**
     * It returns the handler captured at construction, not the current default.
     */
    fun getDefaultUncaughtExceptionHandler() : Thread.UncaughtExceptionHandler? {
        return mUncaughtExceptionHandler
    }
}
