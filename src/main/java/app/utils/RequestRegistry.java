package app.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * This class manages multiple long-running requests, removing older requests which have been
 * superceded.
 */
public class RequestRegistry {	
	/**
	 * Requests are grouped by the (method, context) pair, so the context's equals and hashCode
	 * decide which requests supersede each other.
	 */
	Map<Pair<String,Object>,List<PendingRequest>> pending = new HashMap<>();
	
	/**
	 * Each call appends the new request to the end of its list, which makes it the one latest()
	 * returns.
	 */
	public PendingRequest begin(String method, Object context) {
		Pair<String,Object> id = new Pair<String, Object>(method, context);
		List<PendingRequest> list = pending.get(id);
		if(list == null) {
			list = new LinkedList<>();
			pending.put(id,  list);
		}
		PendingRequest r = new PendingRequest(method, context);
		list.add(r);
		Logger.debug(String.format("initiating %s", r));
		return r;
	}
	
	/**
	 * Deregister a completed request.
	 * 
	 * @param request request object
	 * @return true if this is the most recent request, or false if has been superseded
	 */
	public boolean complete(PendingRequest request, Object result) {
		Logger.debug(String.format("%s is completed", request));
		try {
			List<PendingRequest> list = pending.get(request.getPair());
			if(list == null) {
				throw new RuntimeException(String.format("unknown %s", request));
			}
			assert list.size()>0;
			// Only the most recently begun request counts; an earlier one finishing returns false
			// and stays in the list.
			if(!request.equals(list.get(list.size() -1))) {
				Logger.debug(String.format("%s has been superseded", request));
				return false;
			}
			// Drops the older, superseded requests. The list always keeps this request, and the
			// map entry is never removed.
			list.removeIf((PendingRequest r) -> !r.equals(request));
		} finally {
			// Runs even when superseded or unknown, so waiters are always released.
			request.complete(result);
		}
		Logger.debug(String.format("%s is the most recent", request));
		return true;
	}
	
	/**
	 * Returns null when nothing has begun for this pair.
	 */
	public PendingRequest latest(String method, Object context) {
		List<PendingRequest> list = pending.get(new Pair<String, Object>(method, context));
		if(list == null) {
			Logger.debug(String.format("nothing registered for %s(%s)", method, context));
			return null;
		}
		assert list.size() > 0;
		return list.get(list.size()-1);
	}
}
