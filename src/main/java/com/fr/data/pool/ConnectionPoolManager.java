package com.fr.data.pool;

import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.PooledDataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the connection pools (one per database, plus the c3p0 pools) and the connections in use:
 * a tracked connection is recorded when opened and dropped when closed.
 */
public class ConnectionPoolManager {

	private static final ConnectionPoolManager INSTANCE = new ConnectionPoolManager();

	// pool name -> int[] {connections opened, connections in use}
	private final Map pools = new LinkedHashMap();

	private final List running = new ArrayList();

	public static ConnectionPoolManager getConnectionPoolManager() {
		return INSTANCE;
	}

	/**
	 * Records the connection as in use in the pool; closing the returned connection drops the
	 * record.
	 */
	public Connection track(String poolName, Connection conn) {
		if (conn == null) {
			return null;
		}
		Running record = new Running(poolName, Thread.currentThread().getName());
		synchronized (this) {
			int[] counts = (int[]) pools.get(poolName);
			if (counts == null) {
				counts = new int[2];
				pools.put(poolName, counts);
			}
			counts[0]++;
			counts[1]++;
			running.add(record);
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
				new Tracker(conn, record));
	}

	private synchronized void released(Running record) {
		if (running.remove(record)) {
			int[] counts = (int[]) pools.get(record.pool);
			if (counts != null) {
				counts[1]--;
			}
		}
	}

	/**
	 * Number of connections in use.
	 */
	public synchronized int getRunningCount() {
		return running.size();
	}

	/**
	 * One line per pool: name, connections in use and opened (busy, idle and total for c3p0).
	 */
	public Object[] getPoolManagerInfo() {
		List info = new ArrayList();
		synchronized (this) {
			for (Iterator it = pools.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				int[] counts = (int[]) e.getValue();
				info.add(e.getKey() + ": " + counts[1] + " in use, " + counts[0] + " opened");
			}
		}
		for (Iterator it = C3P0Registry.getPooledDataSources().iterator(); it.hasNext();) {
			PooledDataSource ds = (PooledDataSource) it.next();
			try {
				info.add("c3p0 " + ds.getDataSourceName() + ": " + ds.getNumBusyConnectionsDefaultUser() + " busy, "
						+ ds.getNumIdleConnectionsDefaultUser() + " idle, " + ds.getNumConnectionsDefaultUser() + " total");
			} catch (Exception ex) {
				info.add("c3p0 " + ds.getDataSourceName() + ": " + ex.getMessage());
			}
		}
		return info.toArray();
	}

	/**
	 * One line per connection in use: pool, time opened and thread.
	 */
	public synchronized Object[] getLogs() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Object[] logs = new Object[running.size()];
		for (int i = 0; i < logs.length; i++) {
			Running r = (Running) running.get(i);
			logs[i] = r.pool + " opened at " + format.format(new Date(r.openTime)) + " by " + r.thread;
		}
		return logs;
	}

	private static class Running {
		private final String pool;
		private final String thread;
		private final long openTime = System.currentTimeMillis();

		private Running(String pool, String thread) {
			this.pool = pool;
			this.thread = thread;
		}
	}

	private class Tracker implements InvocationHandler {
		private final Connection conn;
		private final Running record;

		private Tracker(Connection conn, Running record) {
			this.conn = conn;
			this.record = record;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if ("close".equals(name) && (args == null || args.length == 0)) {
				released(record);
			} else if ("equals".equals(name) && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			} else if ("hashCode".equals(name) && (args == null || args.length == 0)) {
				return new Integer(System.identityHashCode(proxy));
			}
			try {
				return method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
	}
}
