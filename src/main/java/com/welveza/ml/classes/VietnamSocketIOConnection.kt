/*
 * Runs an Android service that owns one Socket.IO client and relays its connection events and its
 * "status" and "result" events to a single client Messenger. A client binds, receives mMessenger's
 * binder, and sends REGISTER_SOCKET with its own Messenger in replyTo. IncomingHandler passes that
 * message to handleRegisterSocket, which stores the Messenger as chat and only then connects. Each
 * listener turns one socket event into a Message whose what is one of the companion codes.
 * onStartCommand reconnects on later start requests, and onDestroy removes every listener before
 * disconnecting.
 */
package com.welveza.ml.classes

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log

import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.welveza.ml.http.HttpService

import java.net.URISyntaxException

class VietnamSocketIOConnection : Service() {
    /**
     * Created at construction, so IncomingHandler's no-argument Handler attaches to the thread
     * that creates the service; onBind returns this same Messenger's binder for every bind.
     */
    private val mMessenger = Messenger(IncomingHandler(this))

    /**
     * The client's reply Messenger, set from REGISTER_SOCKET; a later registration replaces it, so
     * events go only to the latest client.
     */
    private lateinit var chat: Messenger

    private lateinit var socket: Socket
    private val onConnectSuccessful = Emitter.Listener {
        Log.d("socket", "connected")
        try {
            chat.send(Message.obtain(null, CONNECT_SUCCESSFUL))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
    private val onConnectError = Emitter.Listener {
        Log.d("socket", "connect error")
        try {
            chat.send(Message.obtain(null, CONNECT_ERROR))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
    private val onConnectTimeout = Emitter.Listener {
        Log.d("socket", "connect timeout")
        try {
            chat.send(Message.obtain(null, CONNECT_TIMEOUT))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
    private val onDisconnect = Emitter.Listener {
        Log.d("socket", "disconnect")
        try {
            chat.send(Message.obtain(null, DISCONNECT))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
    /**
     * it is the listener's argument array from the socket event and becomes the Message obj as is,
     * so the receiver unpacks the payload itself.
     */
    private val onResult = Emitter.Listener {
        Log.d("socket", "result")
        try {
            chat.send(Message.obtain(null, RESULT, it))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
    private val onStatus = Emitter.Listener {
        Log.d("socket", "status")
        try {
            chat.send(Message.obtain(null, STATUS, it))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        try {
            // The system property ml.vietnam_socket_url overrides socketIP; a malformed URI leaves
            // socket uninitialized, which onStartCommand detects with isInitialized.
            socket = IO.socket(System.getProperty("ml.vietnam_socket_url", socketIP))
            socket.on(Socket.EVENT_CONNECT, onConnectSuccessful)
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect)

            socket.on("status", onStatus)
            socket.on("result", onResult)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    companion object {
        const val socketIP = HttpService.VIETNAM_BASE_URL
        const val REGISTER_SOCKET = 1
        const val CONNECT_SUCCESSFUL = 2
        const val CONNECT_ERROR = 3
        const val CONNECT_TIMEOUT = 4
        const val DISCONNECT = 5
        const val STATUS = 6
        const val RESULT = 7

        /**
         * Only REGISTER_SOCKET is acted on; any other what value is logged and dropped.
         */
        class IncomingHandler(service: VietnamSocketIOConnection) : Handler() {
            var parentService = service

            override fun handleMessage(msg: Message) {
                Log.d("service socket", msg.what.toString())
                when (msg.what) {
                    REGISTER_SOCKET -> parentService.handleRegisterSocket(msg)
                }
            }
        }
    }

    /**
     * chat is assigned before connect so the connect listeners already have a destination when
     * they fire.
     */
    fun handleRegisterSocket(msg: Message) {
        chat = msg.replyTo
        socket.connect()
    }

    // A sticky service may be restarted by the system with a null intent.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start request forces a reconnect of an existing socket, once a client has registered;
        // before that, REGISTER_SOCKET connects it.
        if (::socket.isInitialized) {
            if (::chat.isInitialized) {
                socket.disconnect()
                socket.connect()
            }
        } else {
            try {
                // Reached only when the parse in onCreate threw, so the same property and default
                // are parsed again.
                socket = IO.socket(System.getProperty("ml.vietnam_socket_url", socketIP))
                socket.connect()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        }

        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return mMessenger.binder
    }

    /**
     * Listeners are removed before disconnect, so the disconnect this causes is not forwarded to
     * the client.
     */
    override fun onDestroy() {
        socket.off(Socket.EVENT_CONNECT, onConnectSuccessful)
        socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        socket.off(Socket.EVENT_DISCONNECT, onDisconnect)
        socket.off("status", onStatus)
        socket.off("result", onResult)
        socket.disconnect()
    }
}
