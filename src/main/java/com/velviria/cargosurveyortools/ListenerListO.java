/*
 * Keeps listeners in insertion order and hands each to a FireHandler; fireEvent loops over a
 * snapshot, so add or remove calls made during firing take effect only on the next pass.
 */
package com.velviria.cargosurveyortools;

import java.util.ArrayList;
import java.util.List;

class ListenerListO<L> {
	private List<L> ListenerListO = new ArrayList<L>();

	public interface FireHandler<L> {
		public void fireEvent(L l);
	}

	public void add(L l) {
		ListenerListO.add(l);
	}

	public void fireEvent(FireHandler<L> fireHandler) {
		List<L> copy = new ArrayList<L>(ListenerListO);
		for (L l : copy) {
			fireHandler.fireEvent(l);
		}
	}

	public void remove(L l) {
		ListenerListO.remove(l);
	}

	public List<L> getListenerListO() {
		return ListenerListO;
	}

}
