/*
 * Attaches a native-driven screen to the activity's ui_layout container and exchanges packets with
 * native code under an id from NativeGuiManager. Construction adds the view and raises the shared
 * HUD and chat hide counters. destroy reverses both, sends header -5 and leaves the manager's
 * list. Subclasses handle incoming data in receivePacket.
 */
package com.wellalin.online.gui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.wellalin.online.NativeGuiManager
import com.wellalin.online.core.Samp
import id.sidecity.launcher.R
import kotlin.reflect.KClass

abstract class NativeGui<T : ViewBinding>(
    private var bindingClass: KClass<T>,
    private val hud: Boolean = true,
    private val chat: Boolean = true
) {
    companion object {
        /**
         * Counts open screens that hide the HUD. For example, two screens with hud=false give 2,
         * and the HUD comes back only after both are destroyed.
         */
        var hiddenHud = 0
        var hiddenChat = 0
        external fun nativeUpdateHudState(hud: Boolean, chat: Boolean)
        external fun nativeSendPacket(id: Int, header: Int, packet: String)
    }

    private val rootView: FrameLayout by lazy {
        Samp.activity.findViewById<FrameLayout>(R.id.ui_layout)!!
    }

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(Samp.activity)
    }

    /**
     * Calls the binding class's static inflate(inflater, parent, false), so the view is not
     * attached here; init adds it.
     */
    val binding: T by lazy {
        bindingClass.java
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, rootView, false) as T
    }

    private val viewToAdd: View by lazy {
        binding.root
    }

    abstract fun receivePacket(header: Int, packet: String)

    /**
     * Resolved on the first sendPacket or destroy, not at construction.
     */
    private val uiId: Int  by lazy {
        NativeGuiManager.getUiId(this)
    }

    init {
        Samp.activity.runOnUiThread {
            rootView.addView(viewToAdd)
            if (!hud) {
                hiddenHud++
            }
            if (!chat) {
                hiddenChat++
            }
            nativeUpdateHudState(hiddenHud <= 0, hiddenChat <= 0)
        }
    }

    open fun destroy() {
        Samp.activity.runOnUiThread {
            rootView.removeView(viewToAdd)
            sendPacket(-5)
            if (!hud) {
                hiddenHud--
            }
            if (!chat) {
                hiddenChat--
            }
            nativeUpdateHudState(hiddenHud <= 0, hiddenChat <= 0)
            NativeGuiManager.deleteFromList(uiId)
        }
    }

    fun sendPacket(header: Int, packet: String = "") {
        nativeSendPacket(uiId, header, packet)
    }

    open fun toggle(state: Boolean) {
        Samp.activity.runOnUiThread {
            if (state) {
                viewToAdd.visibility = View.VISIBLE
            } else {
                // GONE also removes the view from layout, while it stays attached to the
                // container.
                viewToAdd.visibility = View.GONE
            }
        }
    }
}
