/*
 * Runs a Socket.IO client in an Android service and relays its events to a bound client over
 * Messenger. The client binds and sends REGISTER_SOCKET with its own Messenger in replyTo. The
 * service stores that Messenger as chat and connects. After that, connect, error, timeout and
 * disconnect events, along with "status" and "result" payloads, reach the client as Messages coded
 * by the companion constants. onDestroy detaches the listeners and disconnects.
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
import java.net.URISyntaxException

class SocketIOConnection : Service() {

    internal lateinit var socket: Socket
    /**
     * Its binder is what onBind hands out, and every Message a client sends goes to
     * IncomingHandler.
     */
    private val mMessenger = Messenger(IncomingHandler(this@SocketIOConnection))
    /**
     * This is set only in handleRegisterSocket, and every listener below sends to it.
     */
    private lateinit var chat: Messenger

    /**
     * If the client's process is gone, the RemoteException is printed and the event is dropped.
     */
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

    private val onResult = Emitter.Listener {
        Log.d("socket", "result")
        try {
            // The listener's argument array goes unchanged into the Message's obj, so the client
            // unpacks the payload itself.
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

    /**
     * These are the Message what codes shared with clients. REGISTER_SOCKET is the only one the
     * service receives, and it sends all the others.
     */
    companion object {
        const val REGISTER_SOCKET = 1
        const val CONNECT_SUCCESSFUL = 2
        const val CONNECT_ERROR = 3
        const val CONNECT_TIMEOUT = 4
        const val DISCONNECT = 5
        const val STATUS = 6
        const val RESULT = 7
        const val socketIP = "https://lotto-live.example/"

        /**
         * Any code other than REGISTER_SOCKET is logged and ignored.
         */
        class IncomingHandler(service: SocketIOConnection) : Handler() {
            var parentService: SocketIOConnection = service
            override fun handleMessage(msg: Message) {
                Log.d("service socket", msg.what.toString())

                if (msg.what == REGISTER_SOCKET) {
                    parentService.handleRegisterSocket(msg)
                }
            }
        }
    }

    override fun onCreate() {
        try {
            // The ml.socket_url system property overrides the default address. The socket is only
            // built here, and connecting waits for REGISTER_SOCKET or a start command. If the URI
            // is invalid, socket stays uninitialized.
            socket = IO.socket(System.getProperty("ml.socket_url", socketIP))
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

    fun handleRegisterSocket(msg: Message) {
        // A second registration replaces the earlier client, so only the latest one gets events.
        chat = msg.replyTo
        socket.connect()
    }

    // A sticky service may be restarted by the system with a null intent.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!::socket.isInitialized){
            try {
                socket = IO.socket(System.getProperty("ml.socket_url", socketIP))
                socket.connect()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else if (::chat.isInitialized) {
            // Each start command on an existing socket forces a fresh connection, once a client
            // has registered; before that, REGISTER_SOCKET connects it.
            socket.disconnect()
            socket.connect()
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        // Clients get no direct reference to the service and can only talk to it through Messages.
        return mMessenger.binder
    }

    override fun onDestroy() {
        // Passing the same listener instances removes exactly the handlers attached in onCreate.
        socket.off(Socket.EVENT_CONNECT, onConnectSuccessful)
        socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        socket.off(Socket.EVENT_DISCONNECT, onDisconnect)
        socket.off("status", onStatus)
        socket.off("result", onResult)

        socket.disconnect()
    }
}
