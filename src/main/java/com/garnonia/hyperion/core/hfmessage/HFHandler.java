package com.garnonia.hyperion.core.hfmessage;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Used for dispatching messages from c++ engine
 */
public abstract class HFHandler extends Handler {

	/**
	 * careAbout() runs only after interests exists, so observe() calls made from it are kept
	 * rather than dropped. It also runs before any subclass field initializers, so it must not
	 * rely on them.
	 */
	public HFHandler(){
		super();
		interests = new HashSet<Integer>();
		careAbout();
	}
	
	/**
	 * Same order as the default constructor, but messages are handled on the given looper instead
	 * of the current thread's.
	 */
	public HFHandler(Looper looper){
		super(looper);
		interests = new HashSet<Integer>();
		careAbout();
	}
	
    /**
     * Designated ID of interest
     * 
     * @param id
     *            The id to be observed
     */
	public synchronized void observe(int id) {
		// Adding an id that is already present changes nothing, because the set keeps one copy of
		// each id.
		if (interests != null) {
			interests.add(id);
		}
	}

    /**
     * Designated IDs of interest
     * 
     * @param ids
     *            The IDs to be observed
     */
	public synchronized void observe(Collection<Integer> ids) {
		if (interests != null && ids != null) {
			interests.addAll(ids);
		}
	}

    /**
     * Designated IDs of interest
     * 
     * @param ids
     *            The IDs to be observed
     */
	public synchronized void observe(int[] ids) {
		if (interests != null && ids != null) {
			for(int id : ids){
				interests.add(Integer.valueOf(id));
			}
		}
	}

    /**
     * Designated IDs of interest
     * 
     * @param ids
     *            The IDs to be ignored
     */
	public synchronized void ignore(Collection<Integer> ids) {
		if (interests != null && ids != null) {
			interests.removeAll(ids);
		}
	}

    /**
     * Designated IDs of interest
     * 
     * @param ids
     *            The IDs to be ignored
     */
	public synchronized void ignore(Integer[] ids) {
		if (interests != null && ids != null) {
			interests.removeAll(Arrays.asList(ids));
		}
	}
	
    /**
     * Indicates whether the ID is under HFHandler's observation.
     * 
     * @param id
     *            The specific ID.
     */
	public synchronized boolean isObserved(int id) {
		// Callers hold the same lock as observe() and ignore(), so this check never sees a set in
		// the middle of an update.
		if (interests != null && interests.contains(id)) {
			return true;
		}
		return false;
	}
	
    /**
     * Get the interests (msgs of interest) of the specific HFHandler
     */
	public Set<Integer> getInterests(){
		// Returns the set itself, not a copy, so changes made through it affect which messages
		// this handler receives.
		return interests;
	}
	
	private Set<Integer> interests;
	
	/**
	 * Subclasses register their ids here with observe().
	 */
	abstract public void careAbout();
	
}
