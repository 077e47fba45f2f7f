package com.evvavel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The private key entries read from the token, and the entry chosen for signing by name.
 */
public class KeyEntryHolder {

	public List entries;
	public ConcurrentHashMap entryMap;

	/**
	 * Maps each slot's token name to its slot entry; null when the session lists no slot.
	 */
	public Map slotsByName(PkcsSession session) {
		List slots = session.getSlots();
		if (slots == null || slots.isEmpty()) {
			return null;
		}
		Map map = new ConcurrentHashMap();
		for (Object slot : slots) {
			map.put(((TextUtils) slot).name, slot);
		}
		return map;
	}
}
