package com.lornetro.http;

import android.util.Log;

import java.util.ArrayList;

/**
 * Manages connections: queues them and runs up to MAX_CONNECTIONS at the same time,
 * each one in its own thread.
 */
public class L91ConnectionManager {
	/** Máximo número de conexiones concurrentes. */
	public static final int MAX_CONNECTIONS = 5;
	
	/** Instancia si patrón singleton. */
	private static L91ConnectionManager instance = null;
	
	
	/** Conexiones activas. */
	private ArrayList<Runnable> active;
	
	/** Cola de conexiones. */
	private ArrayList<Runnable> queue;

	/**
	 * The constructor is public, but connections push and complete through getInstance, so every
	 * runnable must use that same object.
	 */
	public L91ConnectionManager() {
		this.active = new ArrayList<Runnable>();
		this.queue = new ArrayList<Runnable>();
	}

	/**
	 * Devuelve la "instancia unica" de la clase.
	 */
	public static synchronized L91ConnectionManager getInstance() {
		if (instance == null)
			instance = new L91ConnectionManager();
		return instance;
	}
	
	/**
	 * Añade una nueva conexión a la cola.
	 * Inicia el proceso en caso de ser necesario (no haber activas max. conexiones.)
	 */
	public synchronized void push(Runnable conn) {
		Log.v("L91ConnectionManager.push", "Add new Runnable connection a la cola");
		this.queue.add(conn);
		// At five or more active runnables, the new one waits in the queue until a didComplete
		// frees a slot.
		if (this.active.size() < MAX_CONNECTIONS)
		{
			Log.v("L91ConnectionManager.push", "Iniciamos otra conexion");
			startNext();
		}
	}

	/**
	 * Inicia el siguiente elemento en la cola.
	 */
	private synchronized void startNext() {
		Log.v("L91ConnectionManager.startNext", "Iniciamos otra conexion");
		if (!this.queue.isEmpty()) {
			Log.v("L91ConnectionManager.startNext", "Cola NO vacia");
			// The queue is FIFO: the oldest pushed runnable starts first.
			Runnable next = this.queue.get(0);
			this.queue.remove(0);
			this.active.add(next);
			Log.i("L91ConnectionManager.startNext", "Iniciando nuevo thread");
			Thread thread = new Thread(next);
			thread.start();
		} else {
			Log.v("L91ConnectionManager.startNext", "Cola vacia");
		}
	}

	/**
	 * Called from runnable connection did complete.
	 */
	public synchronized void didComplete(Runnable conn) {
		Log.v("L91ConnectionManager.didComplete", "Eliminamos runnable connection de la cola");
		// Every started runnable must call this once, or its slot stays taken and the queue stalls
		// at five.
		this.active.remove(conn);
		this.startNext();
	}
}
