/*
 * Tracks one in-flight request for a method and key. A caller blocks in await until complete or
 * completeAfter stores the result and releases the semaphore. Each completion adds its duration to
 * a shared map that keeps the last five durations per method/key pair, and averageRecentDuration
 * takes a trimmed mean of them. Equality uses a per-instance id from a shared counter, so two
 * requests for the same pair are still distinct.
 */
package app.utils;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;

public class PendingRequest {
	private static AtomicLong idCounter = new AtomicLong();
	private long requestId = idCounter.incrementAndGet();
	
	/**
	 * Shared by all instances; the map is locked on itself and each list on its own monitor.
	 */
	private static Map<Pair<String,Object>,List<Integer>> durations = new HashMap<>();		
	
	private String method;
	private Object key;
	private Semaphore ready = new Semaphore(0);
	private Instant startedAt = Instant.now();
	/**
	 * Stays -1 until the request completes.
	 */
	private int durationMillis = -1;
	private Object result = null;
	
	public PendingRequest(String method, Object key) {
		this.method = method;
		this.key = key;
	}
	
	public Pair<String,Object> getPair() {
		return new Pair<String,Object>(method, key);
	}
	
	public void complete(Object result) {
		this.result = result;
		recordDuration(Duration.between(startedAt, Instant.now()));
		ready.release();
	}
	
	public void completeAfter(Object result, int durationMillis) {
		this.result = result;
		recordDuration(Duration.ofMillis(durationMillis));
		ready.release();
	}
	private void recordDuration(Duration d) {
		// Clamps very long durations to the int range.
		durationMillis = (int) Math.min(d.toMillis(), Integer.MAX_VALUE);
		List<Integer> list;
		synchronized(durations) {
			list = durations.get(getPair());
			if(list == null) {
				list = new LinkedList<>();
				durations.put(getPair(), list);
			}	
		}
		synchronized(list) {
			list.add(durationMillis);
			// Drops the oldest entries so that at most five durations remain.
			while(list.size() > 5) {
				list.remove(0);
			}
		}
	}

	public synchronized Object await(int timeoutMillis) throws InterruptedException {
		if(ready.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
			// Gives the permit back so later await calls also return at once.
			ready.release();
			return result;
		}
		// Null on timeout.
		return null;
	}
	
	public int getDuration() {
		return durationMillis;
	}
	
	public int averageRecentDuration() {
		List<Integer> list;
		synchronized(durations) {
			list = durations.get(getPair());
		}
		if(list == null) {
			// -1 when nothing has completed yet for this method/key pair.
			return -1;
		}
		int size;
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		long sum = 0;
		synchronized(list) {
			size = list.size();
			assert(size>0);
			for(int i : list) {
				sum += i;
				if(i <  min) {
					min = i;
				}
				if(i > max) {
					max = i;
				}
			}
		}
		// With fewer than three samples a plain mean is used. For 10, 20, 30, 40 and 100 the sum
		// is 200; minus 10 and 100 gives 90, divided by 3 gives 30.
		if(size < 3) {
			return (int) (sum/size);
		}
		// Drop the fastest and slowest durations
		return (int) ((sum-min-max)/(size-2));
	}
	
	@Override
	public String toString() {		
		return String.format("request %s(%s, %d)", method, key, requestId);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null || getClass() != obj.getClass()) {
			return false;
		}
		PendingRequest r = (PendingRequest) obj;
		return requestId == r.requestId;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(requestId);
	}
}
